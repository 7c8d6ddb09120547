package com.elberex.core.providers

import android.content.Context
import android.content.Intent
import javax.inject.Inject

/**
 * Opens the system share sheet for a PDF: its title and link.
 */
class SharePdfProvider @Inject constructor(private val context: Context) {

    fun sharePdf(title: String?, url: String?) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, title.orEmpty())
            putExtra(Intent.EXTRA_TEXT, url.orEmpty())
        }
        context.startActivity(Intent.createChooser(intent, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
