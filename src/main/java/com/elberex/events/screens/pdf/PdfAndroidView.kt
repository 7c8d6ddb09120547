/*
 * Hosts a PDF viewer screen that renders a local file and offers share and download menu actions,
 * leaving every decision to PdfPresenter. bindView captures the PDFView and prepareMenu captures
 * both menu items. After that the presenter drives the view through showPdf, the notification
 * methods and the menu visibility toggles. Until bindView or prepareMenu has run, the nullable
 * fields turn those calls into no-ops.
 */
package com.elberex.events.screens.pdf

import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.elberex.core.services.Notifier
import com.elberex.core.string
import com.elberex.core.view.FileDownloadedSnackBar
import com.elberex.events.R_2
import com.elberex.screens.android.screen.base.AndroidView
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.link.DefaultLinkHandler
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.File

class PdfAndroidView :
    AndroidView<PdfPresenter>() {
    private var pdfView: PDFView? = null
    private var shareMenuItem: MenuItem? = null
    private var downloadMenuItem: MenuItem? = null
    override fun getLayoutId(): Int = R_2.layout.fragment_pdf
    override fun getTitle(): String = string(context, R_2.string.common_pdf_title)
    override fun getMenuResourceId(): Int = R_2.menu.menu_share

    override fun bindView(view: View?) {
        pdfView = view?.findViewById(R_2.id.pdf_view)
    }

    override fun prepareMenu(menu: Menu?) {
        shareMenuItem = menu?.findItem(R_2.id.action_share)
        downloadMenuItem = menu?.findItem(R_2.id.action_download)
        // The presenter reapplies the share permission here because the menu can be built either
        // before or after the file has finished loading.
        presenter.onMenuPrepare()
    }

    /**
     * Returns true only for the share and download ids, so any other selection is reported as
     * unhandled.
     */
    override fun onMenuItemSelected(menuItem: MenuItem?): Boolean {
        return if (menuItem?.itemId == R_2.id.action_share) {
            presenter.onShareClick()
            true
        } else if (menuItem?.itemId == R_2.id.action_download) {
            presenter.onDownloadClick()
            true
        } else
            false
    }

    /**
     * Builds a vertically scrolling document with a spacing of 8 between pages. A successful load
     * lets the presenter hide progress, and any render error goes to onPdfError, which closes the
     * screen.
     */
    fun showPdf(fileName: String) {
        pdfView?.fromFile(File(fileName))
            ?.enableSwipe(true)
            ?.swipeHorizontal(false)
            ?.onLoad {
                presenter.onLoad()
            }
            ?.onError { error -> presenter.onPdfError(error) }
            ?.spacing(8)
            ?.linkHandler(DefaultLinkHandler(pdfView))
            ?.load()
    }

    fun showErrorToast() {
        Notifier.notify(root, R_2.string.common_info_doc_downld_error_alert_text, Notifier.Length.LONG)
    }

    fun showOutOfMemoryError() {
        // Progress is hidden here because after a failure the load callback that normally hides it
        // never runs.
        fadeOutProgress()
        MaterialAlertDialogBuilder(context)
            .setPositiveButton(android.R.string.ok, null)
            .setMessage(R_2.string.common_pdf_out_of_memory_alert_text)
            .show()
    }

    fun showSaveToDirectorySuccessNotification() {
        FileDownloadedSnackBar(root)
    }

    fun showShareMenuItem() {
        // Share and download visibility always change together, so download is governed by the
        // same share permission.
        shareMenuItem?.isVisible = true
        downloadMenuItem?.isVisible = true
    }

    fun hideShareMenuItem() {
        shareMenuItem?.isVisible = false
        downloadMenuItem?.isVisible = false
    }
}
