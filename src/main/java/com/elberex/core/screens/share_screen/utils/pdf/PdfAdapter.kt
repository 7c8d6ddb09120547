/*
 * Hands a file that is already on disk to the print framework. onLayout describes it as one
 * document without counting its pages. onWrite then copies the file's bytes unchanged into the
 * descriptor the framework supplies.
 */
package com.elberex.core.screens.share_screen.utils.pdf

import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * Prints an already downloaded PDF file as it is.
 */
class PdfAdapter(
    private val path: String,
    private val title: String?
) : PrintDocumentAdapter() {

    override fun onLayout(
        oldAttributes: PrintAttributes?,
        newAttributes: PrintAttributes?,
        cancellationSignal: CancellationSignal?,
        callback: LayoutResultCallback,
        extras: Bundle?
    ) {
        if (cancellationSignal?.isCanceled == true) {
            callback.onLayoutCancelled()
            return
        }
        // The job takes the title unless it is null or blank, else the file name, e.g. title " "
        // with path "/d/report.pdf" gives "report.pdf".
        val info = PrintDocumentInfo.Builder(title?.takeIf { it.isNotBlank() } ?: File(path).name)
            .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
            .build()
        // true reports the layout as changed, so the framework goes on to ask for the content.
        callback.onLayoutFinished(info, true)
    }

    override fun onWrite(
        pages: Array<out PageRange>?,
        destination: ParcelFileDescriptor,
        cancellationSignal: CancellationSignal?,
        callback: WriteResultCallback
    ) {
        try {
            FileInputStream(path).use { input ->
                FileOutputStream(destination.fileDescriptor).use { output -> input.copyTo(output) }
            }
            // Cancellation is checked only after the whole file has been copied.
            if (cancellationSignal?.isCanceled == true) {
                callback.onWriteCancelled()
            } else {
                // The whole file is reported as written, whichever pages were asked for.
                callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
            }
        } catch (e: Exception) {
            // Any failure, such as a missing file, ends the write with the exception's message.
            callback.onWriteFailed(e.message)
        }
    }
}
