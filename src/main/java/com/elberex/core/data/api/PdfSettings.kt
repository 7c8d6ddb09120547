package com.elberex.core.data.api

import com.google.gson.annotations.SerializedName

/**
 * The PDF part of a module's default settings: 1 when PDFs may be shared.
 */
class PdfSettings(
    @SerializedName("allow_pdf_sharing")
    val allowPdfSharing: Int? = null
)
