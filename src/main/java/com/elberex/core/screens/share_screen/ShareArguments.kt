package com.elberex.core.screens.share_screen

import com.elberex.screens.ScreenArguments

/**
 * The document the share sheet acts on: its [url] (also the key of its downloaded copy) and the
 * [title] used to name the saved or sent file.
 */
class ShareArguments(
    val title: String?,
    val url: String
) : ScreenArguments
