package com.elberex.core.screens.presentation.html

import com.elberex.screens.ScreenArguments

/**
 * An HTML material to show: its [title], its [url] (a local folder once downloaded, which
 * [downloadStatus] "download" says) and what to run once it is open.
 */
class HtmlArguments(
    val title: String?,
    val url: String,
    val downloadStatus: String? = null,
    val onOpen: (() -> Unit)? = null
) : ScreenArguments
