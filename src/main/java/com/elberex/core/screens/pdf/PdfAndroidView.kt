/*
 * Hosts a PDF viewer screen and forwards its events to PdfPresenter. The presenter drives it:
 * showPdf loads a local file into the viewer, whose load and error callbacks go back to the
 * presenter, and the share and download menu actions are routed to presenter handlers. The two
 * menu items exist only after prepareMenu stores them, so visibility calls made before that have
 * no effect.
 */
package com.elberex.core.screens.pdf

import android.view.Menu
import android.view.MenuItem
import android.view.View

import com.elberex.core.R_2
import com.elberex.core.services.Notifier
import com.elberex.core.view.FileDownloadedSnackBar
import com.elberex.screens.android.screen.base.AndroidView
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.link.DefaultLinkHandler

import java.io.File

class PdfAndroidView : AndroidView<PdfPresenter>() {

    /**
     * Resolved on first use rather than when the view object is constructed.
     */
    private val pdfView by lazy { root.findViewById<PDFView>(R_2.id.pdf_view) }

    private var shareMenuItem: MenuItem? = null
    private var downloadMenuItem: MenuItem? = null

    override fun getLayoutId(): Int {
        return R_2.layout.fragment_pdf
    }

    override fun getTitle(): String {
        return context.getString(R_2.string.common_pdf_title)
    }

    override fun bindView(view: View) {

    }

    fun showLoadErrorToast() {
        Notifier.notify(root, R_2.string.common_info_doc_downld_error_alert_text, Notifier.Length.LONG)
    }

    fun showPdf(file: File) {
        // Pages scroll vertically with 8 spacing between them; hiding the progress indicator is
        // left to the presenter's pdfLoaded and pdfLoadError.
        pdfView
                .fromFile(file)
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableAnnotationRendering(true)
                .spacing(8)
                .linkHandler(DefaultLinkHandler(pdfView))
                .onLoad { presenter.pdfLoaded() }
                .onError { presenter.pdfLoadError() }
                .load()
    }

    override fun getMenuResourceId(): Int {
        return R_2.menu.menu_share
    }

    override fun prepareMenu(menu: Menu) {
        shareMenuItem = menu.findItem(R_2.id.action_share)
        downloadMenuItem = menu.findItem(R_2.id.action_download)

        presenter.onMenuPrepare()
    }

    /**
     * Returning false for other items leaves them to other menu handlers.
     */
    override fun onMenuItemSelected(item: MenuItem): Boolean {
        return when {
            item.itemId == R_2.id.action_share -> {
                presenter.onShareClick()
                true
            }
            item.itemId == R_2.id.action_download -> {
                presenter.onDownloadClick()
                true
            }
            else -> false
        }
    }

    fun showShareMenuItem() {
        // Share and download visibility always change together.
        shareMenuItem?.isVisible = true
        downloadMenuItem?.isVisible = true
    }

    fun hideShareMenuItem() {
        shareMenuItem?.isVisible = false
        downloadMenuItem?.isVisible = false
    }

    fun showSaveToDirectorySuccessNotification() {
        FileDownloadedSnackBar.invoke(root)
    }
}
