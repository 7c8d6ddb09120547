package com.elberex.info.screens.images

import com.elberex.screens.ScreenArguments

/** The image to show full screen: its url (or a local path) and the title. */
class ImageArguments(val path: String, val name: String = "") : ScreenArguments
