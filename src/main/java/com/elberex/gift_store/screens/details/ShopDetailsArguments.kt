package com.elberex.gift_store.screens.details

import com.elberex.screens.ScreenArguments

/**
 * The gift to show; [title] is shown until the gift has loaded.
 */
class ShopDetailsArguments(val title: String?, val id: Int) : ScreenArguments
