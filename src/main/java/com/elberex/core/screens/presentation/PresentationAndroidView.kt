/*
 * Shows a web page in a WebView inside a screen that also has a toolbar and a connection-status
 * bar, and passes page events to the presenter. bindView sets up the WebView and installs its
 * clients. openUrl or openUrlLocal then load a page and record a URL prefix, which decides whether
 * later navigations stay in the WebView or go to the link handler. Page completion, failed host
 * lookups and rejected certificates are reported to the presenter, which drives the network bar,
 * refresh item and reload through the public methods here. Pop-up windows, downloads and camera or
 * microphone requests go to the link handler, a download launcher and runtime permission prompts.
 */
package com.elberex.core.screens.presentation

import android.content.res.Configuration
import android.net.http.SslError
import android.os.Build
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.R_2
import com.elberex.core.app.BaseApp
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.gone
import com.elberex.core.providers.CommonResourcesStringProvider
import com.elberex.core.screens.screen_interfaces.ContentScreen
import com.elberex.core.services.Notifier
import com.elberex.core.services.WebViewAssetLoaderProvider
import com.elberex.core.services.analytics.AnalyticManager
import com.elberex.core.services.links.LinkHandler
import com.elberex.core.services.ssl.SslConfiguration
import com.elberex.core.string
import com.elberex.core.utils.SupportSslCertificate
import com.elberex.core.utils.requestPermissions
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.view.LogoController
import com.elberex.core.view.webview.FullScreenChromeClient
import com.elberex.core.visible
import com.elberex.screens.android.screen.base.AndroidView

open class PresentationAndroidView<
        Self : PresentationAndroidView<Self, P>,
        P : PresentationPresenter<P, Self, *, *>
        > : AndroidView<P>(), ContentScreen {

    /**
     * Hidden WebView that receives pop-up window requests. It is replaced on each request and
     * released in destroy.
     */
    var webViewForLinks: WebView? = null
    /**
     * Prefix of the last loaded URL, up to but not including its final slash. Navigations that
     * start with it stay in the WebView.
     */
    private var startUrl: String = ""
    private val linkHandler: LinkHandler =
        BaseApp.getApplication().assembly.getInstance(LinkHandler::class.java)
    private val analyticTracker: AnalyticManager =
        BaseApp.getApplication().assembly.getInstance(AnalyticManager::class.java)
    private val logoController = BaseApp.getApplication().assembly.getInstance(
        LogoController::class.java
    )
    private val isTablet: Boolean = BaseApp.getApplication().assembly.getNamedInstance(
        Boolean::class.javaObjectType,
        IsTablet::class.java
    )
    private val sslConfiguration: SslConfiguration by lazy {
        BaseApp.getApplication().assembly.getInstance(SslConfiguration::class.java)
    }

    /**
     * The item is looked up once and cached, so its first use must come after inflateMenu in
     * bindView. An earlier access would find no item.
     */
    private val refreshMenuItem by lazy {
        this.root.findViewById<ElberexToolbar>(R_2.id.toolbar)
            .menu.findItem(R_2.id.sync)
    }

    /**
     * Kept as a single instance so that removeCallbacks can cancel a delayed hide posted by
     * setNetworkOnlineBar.
     */
    private val hideNetworkBarRunnable = Runnable {
        hideNetworkBar()
    }

    /**
     * These lazy lookups need root to be inflated, so the first access happens in bindView.
     */
    private val webView: WebView by lazy {
        this.root.findViewById<WebView>(R_2.id.web_layout)
    }

    private val toolbar: ElberexToolbar by lazy {
        this.root.findViewById<ElberexToolbar>(R_2.id.toolbar)
    }

    private val connectionMessage: StatusTextView by lazy {
        this.root.findViewById<StatusTextView>(R_2.id.connection_message)
    }

    private val webLoader: WebViewAssetLoaderProvider by lazy {
        BaseApp.getApplication().assembly.getInstance(WebViewAssetLoaderProvider::class.java)
    }

    /**
     * Must run before any page is loaded: it sets up the settings, toolbar, menu and the web and
     * chrome clients that all later navigation depends on.
     */
    override fun bindView(view: View) {
        webView.settings.javaScriptEnabled = true
        webView.settings.allowFileAccess = true

        if (isTablet) {
            logoController.attachToolbar(toolbar)
            logoController.showCompanyLogo()
        }

        toolbar.setNavigationOnClickListener {
            presenter.back()
        }

        toolbar.inflateMenu(R_2.menu.menu_sync)

        // On Android M and later the refresh item starts hidden and only the network bar methods
        // show it. Below M it stays visible and its click takes the support path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            refreshMenuItem.isVisible = false
        }
        refreshMenuItem.setOnMenuItemClickListener {
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                    presenter.onRefreshClick()
                }
                else -> {
                    presenter.onRefreshClickSupport()
                }
            }
            true
        }

        // Applies the current orientation once; later rotations arrive through
        // onConfigurationChanged.
        showToolbarByOrientation(view.context.resources.configuration.orientation)

        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        webView.settings.builtInZoomControls = true
        webView.settings.displayZoomControls = false
        webView.settings.setSupportZoom(true)
        webView.settings.domStorageEnabled = true


        webView.webViewClient = object : WebViewClient() {

            // Requests the asset loader can serve get a local response. A null return lets the
            // WebView fetch the resource normally.
            override fun shouldInterceptRequest(
                view: WebView,
                request: WebResourceRequest
            ): WebResourceResponse? {
                return webLoader.assetLoader.shouldInterceptRequest(request.url)
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                presenter.onPageLoaded()
            }

            private fun handleUrl(url: String): Boolean {
                return if (!url.startsWith(startUrl)) {
                    linkHandler.handle(url)
                } else {
                    false
                }
            }

            private fun handleError(
                code: Int?,
                url: String?
            ) {
                // A failed favicon fetch is ignored so that a missing icon does not show a page
                // error.
                if (url != null && url.endsWith("favicon.ico")) {
                    return
                }
                if (code != null) {
                    // Only a failed host lookup is reported; all other error codes are ignored.
                    if (code == ERROR_HOST_LOOKUP) {
                        presenter.onPageError()
                    }
                }
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                return handleUrl(request.url.toString())
            }

            // Older form of the callback. A null URL becomes the string "null" before the prefix
            // check.
            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String?
            ): Boolean {
                return handleUrl(url.toString())
            }

            override fun onReceivedError(
                view: WebView,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                handleError(errorCode, failingUrl)
            }

            // Newer form of the callback. It passes only the URL path, which is enough for the
            // favicon suffix check.
            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                handleError(error?.errorCode, request?.url?.path)
            }

            override fun onReceivedSslError(
                view: WebView,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                try {
                    // An SSL error is not accepted outright. A certificate for another host is
                    // rejected; otherwise the server certificate is checked again against the
                    // app's own trust manager, and the page proceeds only if that check passes.
                    check(error?.hasError(SslError.SSL_IDMISMATCH) != true)
                    val cert = error?.certificate?.let { certificate -> SupportSslCertificate.getX509Certificate(certificate) }
                    // A certificate that cannot be checked is rejected
                    checkNotNull(cert)
                    sslConfiguration.trustManager.checkServerTrusted(
                        arrayOf(cert),
                        "generic"
                    )
                    handler?.proceed()
                } catch (t: Throwable) {
                    handler?.cancel()
                    presenter.onPageError()
                }
            }
        }
        // Download links are handed to PresentationInnerContentLauncher.
        webView.setDownloadListener(PresentationInnerContentLauncher(context))
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        webView.webChromeClient = object : FullScreenChromeClient(content, webView) {
            override fun onCreateWindow(
                view: WebView,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message?
            ): Boolean {
                // Without a message there is no transport to fill, so the window request is
                // refused.
                if (resultMsg == null) {
                    return false
                }
                // A new hidden WebView is created for every new-window request, and the previous
                // one is destroyed. Its client sends each navigation to the link handler instead
                // of showing a second window.
                webViewForLinks?.destroy()
                webViewForLinks = WebView(activity).also { view ->
                    // Links opened in a new window go to the link handler
                    view.webViewClient = object : WebViewClient() {
                        override fun shouldOverrideUrlLoading(
                            view: WebView,
                            request: WebResourceRequest
                        ): Boolean {
                            return linkHandler.handle(request.url.toString())
                        }
                    }
                }
                webViewForLinks?.let {
                    // Returning the new WebView through the transport completes the request. The
                    // pop-up URL then loads in that WebView, whose client forwards it to the link
                    // handler.
                    val transport = resultMsg.obj as WebView.WebViewTransport
                    transport.webView = it
                    resultMsg.sendToTarget()
                }
                return true
            }

            override fun onPermissionRequest(request: PermissionRequest) {

                // Only audio and video capture are mapped to Android permissions; any other
                // requested resource is dropped and never granted. Example: a request for audio
                // and video yields {audio to RECORD_AUDIO, video to CAMERA}.
                val resources =
                    request.resources.mapNotNull<String, Pair<String, String>> { resource ->
                        return@mapNotNull when (resource) {
                            PermissionRequest.RESOURCE_AUDIO_CAPTURE -> resource to android.Manifest.permission.RECORD_AUDIO
                            PermissionRequest.RESOURCE_VIDEO_CAPTURE -> resource to android.Manifest.permission.CAMERA
                            else -> null
                        }
                    }.toMap()

                // If the user grants, only the mapped web resources are granted; otherwise the
                // whole request is denied.
                activity.requestPermissions(
                    *resources.values.toTypedArray()
                ) { granted ->
                    if (granted) {
                        request.grant(resources.keys.toTypedArray())
                    } else {
                        request.deny()
                    }
                }
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                return super.onConsoleMessage(consoleMessage)
            }
        }
    }

    override fun setTitle(title: String?) {
        toolbar.setTitle(title)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        newConfig?.let {
            showToolbarByOrientation(it.orientation)
        }
    }

    /**
     * Phones show the toolbar only in portrait and hide it in landscape. Tablets always show it.
     */
    fun showToolbarByOrientation(orientation: Int) {
        if (!isTablet) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                toolbar.visible()
            } else {
                toolbar.gone()
            }
        } else {
            toolbar.visible()
        }

    }

    override fun getLayoutId(): Int {
        return R_2.layout.screen_presentation
    }

    fun openUrl(url: String) {
        startUrl = url.substringBeforeLast("/")
        webView.loadUrl(url)
        webView.visibility = View.VISIBLE
    }

    fun openUrlLocal(url: String) {
        val composeUrl = webLoader.getLocalUrl(url)
        // The prefix is taken from the converted URL, not from the input path, so link routing
        // compares against the URL the WebView actually loads.
        startUrl = composeUrl.substringBeforeLast("/")
        webView.loadUrl(composeUrl)
        webView.visibility = View.VISIBLE
    }

    override fun destroy() {
        super.destroy()
        webView.destroy()
        // Clearing the field drops the reference to the destroyed pop-up WebView.
        webViewForLinks?.destroy()
        webViewForLinks = null
    }

    fun showUnzipErrorToast() {
        Notifier.notify(root, R_2.string.info_error_unzip_fail, Notifier.Length.LONG)
    }

    /**
     * Offline state. This is the only network bar state that shows the refresh item, and any
     * pending auto-hide is cancelled so the bar stays up.
     */
    fun setNetworkUnstableBar() {
        connectionMessage.visibility = View.VISIBLE
        connectionMessage.setStringProvider(CommonResourcesStringProvider(context))
        connectionMessage.setStatus(StatusMaterial.FAILURE)
        connectionMessage.text = context.string(R_2.string.common_no_network)
        root.removeCallbacks(hideNetworkBarRunnable)
        refreshMenuItem.isVisible = true
    }

    fun setNetworkConnectingBar() {
        connectionMessage.visibility = View.VISIBLE
        connectionMessage.setStatus(StatusMaterial.IN_PROGRESS)
        connectionMessage.text =
            context.string(R_2.string.common_connecting_text)
        // Cancels a pending auto-hide so the connecting message stays visible.
        root.removeCallbacks(hideNetworkBarRunnable)
        refreshMenuItem.isVisible = false
    }

    fun setNetworkOnlineBar() {
        connectionMessage.visibility = View.VISIBLE
        connectionMessage.setStatus(StatusMaterial.SUCCESS)
        connectionMessage.text =
            context.string(R_2.string.common_connected_to_the_internet_text)
        root.removeCallbacks(hideNetworkBarRunnable)
        // The connected state stays on screen for 5000 ms before hideNetworkBarRunnable hides it.
        // The removeCallbacks just before keeps only one hide pending.
        root.postDelayed(hideNetworkBarRunnable, 5000)
        refreshMenuItem.isVisible = false
    }

    fun hideNetworkBar() {
        root.removeCallbacks(hideNetworkBarRunnable)
        connectionMessage.visibility = View.GONE
        refreshMenuItem.isVisible = false
    }

    /**
     * Shows the refresh item without changing the network bar.
     */
    fun showRefreshItemSupport() {
        refreshMenuItem.isVisible = true
    }

    fun refresh() {
        webView.reload()
    }

    fun showNetworkErrorToast() {
        Notifier.notify(root, R_2.string.common_no_network, Notifier.Length.LONG)
    }
}
