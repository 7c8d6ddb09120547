package com.elberex.core.data.api

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The PDF settings of one material; null sharing means the module's default applies.
 */
class PdfSettingsBean(
    isPdfShareEnabled: Boolean? = null
) : Serializable {

    @SerializedName("allow_pdf_sharing")
    val allowPdfSharing: Boolean? = isPdfShareEnabled
}
