/*
 * Hosts a SCORM player page in a WebView and bridges it to ScormPresenter. bindView configures the
 * WebView before the base binding runs, then wires the link button. registerWebListener exposes
 * WebAppInterface to page scripts as appInterface, so the page can read the initial or latest
 * data, report progress and signal completion. finishScorm asks the page to finish, and completion
 * comes back through the bridge's onFinish. A bottom sheet offers the material link when the
 * content is marked as not fit for mobile.
 */
package com.elberex.core.screens.presentation.scorm

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.TextView
import com.elberex.core.R_2
import com.elberex.core.app.BaseApp
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.dp
import com.elberex.core.providers.ScormStatusProvider
import com.elberex.core.screens.presentation.PresentationAndroidView
import com.elberex.core.view.ElberexButtonView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class ScormAndroidView : PresentationAndroidView<ScormAndroidView, ScormPresenter>() {

    /**
     * Resolved on first use from the application's dependency assembly, keyed by the IsTablet
     * qualifier.
     */
    private val isTablet: Boolean by lazy {
        BaseApp.getApplication().assembly.getNamedInstance(Boolean::class.java, IsTablet::class.java)
    }

    /**
     * Looked up under root on first access and cached afterwards.
     */
    private val webView: WebView by lazy {
        root.findViewById<WebView>(R_2.id.web_layout)
    }

    private val getLinkBtn: TextView by lazy {
        root.findViewById<TextView>(R_2.id.get_link_btn)
    }

    fun showGetLinkBtn() {
        getLinkBtn.visibility = View.VISIBLE
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun bindView(view: View) {
        // Settings are applied before super.bindView runs, so they are already in place for
        // whatever the base binding does with the WebView.
        webView.settings.apply {
            setAllowUniversalAccessFromFileURLs(false)
            setAllowFileAccessFromFileURLs(true)
            setAllowFileAccess(true)
            setAllowContentAccess(true)
            javaScriptEnabled = true
            domStorageEnabled = true
            // Fixes text scaling at 100 percent, so the page ignores the system font size setting.
            textZoom = 100
            setSupportMultipleWindows(true)
        }

        super.bindView(view)

        getLinkBtn.setOnClickListener {
            presenter.onGetLinkClick()
            presenter.sendAnalyticsOnGetLinkClick()
        }
    }

    fun registerWebListener(data: String?) {
        // The page reaches the bridge under the name appInterface. data is the initial SCORM data
        // that getMessage returns until the page posts an update.
        webView.addJavascriptInterface(WebAppInterface(data, presenter), "appInterface")
    }

    fun finishScorm() {
        // Runs ssla.finish() in the loaded page. Completion is expected back through
        // WebAppInterface.onFinish.
        webView.loadUrl("javascript:ssla.finish()")
    }

    fun showMobileIncompatabilityDialog() {
        val dialog = BottomSheetDialog(context, R_2.style.BottomSheetDialogRound)
        val dialogView: View =
            LayoutInflater.from(context).inflate(R_2.layout.dialog_mobile_incompatable, root as ViewGroup, false)
        val getLinkBtn = dialogView.findViewById<ElberexButtonView>(R_2.id.get_link_btn)
        getLinkBtn.setOnClickListener {
            presenter.onGetLinkClick()
            presenter.sendAnalyticsOnGetLinkClickInDialog()
            dialog.dismiss()
        }
        dialog.setContentView(dialogView)
        // The bottom sheet wraps the content in a parent view, and that parent's behavior controls
        // the peek height.
        val parent = dialogView.parent as View
        val behavior = BottomSheetBehavior.from(parent)
        // Height is read when the dialog shows, after layout, so the sheet peeks at the full
        // content height.
        dialog.setOnShowListener {
            behavior.peekHeight = dialogView.height
        }
        dialog.show()
        // On tablets the width is set from a dimension resource and the height stays full. This is
        // done after show, once the window exists.
        if (isTablet) {
            dialog.window?.setLayout(
                dp(
                    root,
                    root.context.resources.getDimension(R_2.dimen.tablet_small_dialog_width),
                ),
                ViewGroup.LayoutParams.MATCH_PARENT,
            )
        }
    }

    class WebAppInterface(
        private val data: String?,
        private val presenter: ScormPresenter,
    ) {
        /**
         * Latest data field extracted from a posted message. Once set, it takes precedence over
         * the constructor data.
         */
        private var changedData: String? = null
        private val scormStatusProvider =
            BaseApp.getApplication().assembly.getInstance(ScormStatusProvider::class.java)

        /**
         * WebView calls JavaScript interface methods on a background thread, not the main thread.
         */
        @JavascriptInterface
        fun postMessage(message: String) {
            changedData = scormStatusProvider.getDataField(message)
            presenter.onScormProgressChanged(message)
        }

        @JavascriptInterface
        fun getMessage(): String = changedData ?: data ?: "{}"

        @JavascriptInterface
        fun onFinish() {
            presenter.onFinish()
        }
    }
}
