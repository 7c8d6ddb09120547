package com.elberex.core.screens.pdf

import com.elberex.screens.ScreenArguments

/**
 * The PDF to show: its [title], its [url], whether it may be shared and saved ([sharePdf]; null
 * leaves it to the configuration) and what to run once it is shown.
 */
class PdfArguments(
    val title: String,
    val url: String,
    val sharePdf: Boolean? = null,
    val callback: (() -> Unit)? = null
) : ScreenArguments
