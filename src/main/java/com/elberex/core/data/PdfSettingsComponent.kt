/*
 * Wraps a PdfSettingsBean; pdfSettings returns the same customSettings object.
 */
package com.elberex.core.data

import com.elberex.core.data.api.PdfSettingsBean

class PdfSettingsComponent(val customSettings: PdfSettingsBean) : Component {
    val pdfSettings: PdfSettingsBean get() = customSettings
}
