/*
 * Hosts an HTML interactive catalog in a WebView, with a favorite toggle in its toolbar. bindView
 * sets up the toolbar (the logo on tablets, the back and favorite actions, and visibility for the
 * current orientation). The presenter then calls setHtmlFile with a folder, and the page's first
 * full load is reported back through onHtmlLoaded. Page requests are served through the asset
 * loader and link clicks go to LinkHandler. The remaining methods are presenter-driven notices and
 * favorite icon updates.
 */
package com.elberex.info.screens.interactive

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.view.MenuItem
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.elberex.core.gone
import com.elberex.core.tint
import com.elberex.core.visible
import com.elberex.core.app.BaseApp
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.screens.details.BaseDetailsView
import com.elberex.core.screens.presentation.PresentationInnerContentLauncher
import com.elberex.core.services.Notifier
import com.elberex.core.services.WebViewAssetLoaderProvider
import com.elberex.core.services.favorites.FavoriteAddedSnackBar
import com.elberex.core.services.favorites.FavoriteRemovedSnackBar
import com.elberex.core.services.haptics.HapticsService
import com.elberex.core.services.links.LinkHandler
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.view.LogoController
import com.elberex.info.R_2
import javax.inject.Inject

class InteractiveCatalogAndroidView @Inject constructor(
    private val linkHandler: LinkHandler
) : BaseDetailsView<InteractiveCatalogPresenter>() {

    private val htmlWebView: WebView by lazy {
        root.findViewById(R_2.id.webViewHtml)
    }

    private val toolbar: ElberexToolbar by lazy {
        root.findViewById(R_2.id.toolbar)
    }

    /**
     * Found through the toolbar's menu, so it must first be read after bindView inflates
     * menu_favorite; findItem only finds items already in the menu.
     */
    private val menuFavoriteItem: MenuItem by lazy {
        root.findViewById<ElberexToolbar>(R_2.id.toolbar).menu.findItem(R_2.id.favorite)
    }

    /**
     * Resolved from the application assembly when the view is constructed, whereas webLoader is
     * resolved on first use.
     */
    private val hapticsService: HapticsService =
        BaseApp.getApplication().assembly.getInstance(HapticsService::class.java)

    private val logoController: LogoController =
        BaseApp.getApplication().assembly.getInstance(LogoController::class.java)

    private val webLoader by lazy {
        BaseApp.getApplication().assembly.getInstance(WebViewAssetLoaderProvider::class.java)
    }

    /**
     * A named Boolean binding qualified by IsTablet; it decides whether the logo is attached and
     * whether the toolbar follows orientation.
     */
    private val isTablet: Boolean =
        BaseApp.getApplication().assembly.getNamedInstance(Boolean::class.java, IsTablet::class.java)

    override fun getLayoutId(): Int = R_2.layout.screen_interactive

    override fun bindView(view: View) {

        // On tablets the toolbar also carries the company logo.
        if (isTablet) {
            logoController.attachToolbar(toolbar)
            logoController.showCompanyLogo()
        }

        toolbar.setNavigationOnClickListener {
            presenter.back()
        }

        // Toolbar menu
        toolbar.inflateMenu(R_2.menu.menu_favorite)
        // Haptic feedback fires before the presenter handles the toggle, and returning true marks
        // the click as consumed.
        menuFavoriteItem.setOnMenuItemClickListener {
            hapticsService.trigger(root)
            presenter.onFavoriteClick()
            true
        }

        // Applies the orientation rule for the initial layout; later changes arrive through
        // onConfigurationChanged.
        showToolbarByOrientation(view.context.resources.configuration.orientation)
    }

    /**
     * Loads folder/index.html from the asset loader's local URL; cookies (including third-party
     * ones for this WebView), JavaScript and DOM storage are enabled for the page.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun setHtmlFile(folder: String) {
        CookieManager.getInstance().apply{
            setAcceptCookie(true)
            setAcceptThirdPartyCookies(htmlWebView, true)
        }

        htmlWebView.webChromeClient = object : WebChromeClient() {
            // Makes onHtmlLoaded fire only the first time progress reaches 100 for this client,
            // even if a later load reaches 100 again.
            var started = false
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                if (!started && newProgress == 100) {
                    presenter.onHtmlLoaded()
                    started = true
                }
            }
        }

        htmlWebView.settings.javaScriptEnabled = true
        htmlWebView.settings.domStorageEnabled = true
        htmlWebView.setVerticalScrollBarEnabled(true)
        htmlWebView.setHorizontalScrollBarEnabled(true)
        htmlWebView.setPadding(0, 0, 0, 0)
        htmlWebView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        htmlWebView.setScrollbarFadingEnabled(true)

        // Pinch zoom stays available while the on-screen zoom buttons are hidden, and text scaling
        // is fixed at 100 percent.
        htmlWebView.settings.builtInZoomControls = true
        htmlWebView.settings.displayZoomControls = false
        htmlWebView.settings.useWideViewPort = true
        htmlWebView.settings.textZoom = 100

        // Downloads started by the page are handed to PresentationInnerContentLauncher.
        htmlWebView.setDownloadListener(PresentationInnerContentLauncher(context))

        val assetLoader = webLoader.assetLoader
        htmlWebView.webViewClient = object : WebViewClient() {
            // The Boolean from LinkHandler decides whether the WebView's own navigation is
            // cancelled: true cancels it, false lets the WebView load the URL.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
                linkHandler.handle(url)

            override fun shouldInterceptRequest(
                view: WebView,
                request: WebResourceRequest
            ): WebResourceResponse? {
                // Each resource request is offered to the asset loader first; a null result lets
                // the WebView fetch it normally.
                return assetLoader.shouldInterceptRequest(request.url)
            }
        }
        // For example, folder "abc" loads the local URL built for "abc/index.html".
        htmlWebView.loadUrl(webLoader.getLocalUrl("$folder/index.html"))
    }

    /**
     * Phones show the toolbar only in portrait and hide it in landscape; tablets always show it.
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

    override fun setTitle(title: String?) {
        toolbar.title = title
    }

    override fun onConfigurationChanged(configuration: Configuration?) {
        super.onConfigurationChanged(configuration)
        // A null configuration leaves the toolbar as it is.
        configuration?.let { showToolbarByOrientation(it.orientation) }
    }

    /**
     * Like the other notices below, this goes through Notifier.notify on the root view with LONG
     * length.
     */
    fun showDownloadErrorToast() =
        Notifier.notify(root, R_2.string.common_download_error_alert_text, Notifier.Length.LONG)

    fun showUnzipErrorToast() =
        Notifier.notify(root, R_2.string.info_error_unzip_fail, Notifier.Length.LONG)

    fun showNoFreeSpaceToast() =
        Notifier.notify(root, R_2.string.common_no_free_space, Notifier.Length.LONG)

    fun showNeedDownloadDialog() =
        Notifier.notify(root, R_2.string.common_download_hint_text, Notifier.Length.LONG)

    fun showFavoriteAddedMessage() {
        FavoriteAddedSnackBar.invoke(root)
    }

    fun showFavoriteRemovedMessage() {
        FavoriteRemovedSnackBar.invoke(root)
    }

    /**
     * The active bookmark icon is tinted with the favoriteActive color before being set.
     */
    fun setIsFavoriteActive() {
        menuFavoriteItem.setIcon(tint(R_2.drawable.ic_bookmark_active, R_2.color.favoriteActive))
    }

    /**
     * Restores the untinted bookmark icon and then asks for the options menu to be invalidated.
     */
    fun setIsFavoriteInactive() {
        menuFavoriteItem.setIcon(R_2.drawable.ic_bookmark)
        invalidateOptionsMenu()
    }
}
