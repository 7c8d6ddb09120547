package com.elberex.info.screens.interactive

import com.elberex.screens.ScreenArguments

/** The interactive catalog (an HTML category) to open. */
class InteractiveCatalogArguments(val id: Int) : ScreenArguments
