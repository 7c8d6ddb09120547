package com.elberex.events.screens.pdf

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.screens.ScreenArguments

/**
 * The event's PDF to show; [settings] may allow or forbid sharing it (null leaves it to the
 * configuration).
 */
class PdfArguments(
    val pdf: ApiFile,
    val settings: Settings? = null
) : ScreenArguments {

    class Settings(val allowPdfSharing: Boolean?)
}
