/*
 * Hosts the OAuth2 login page in a WebView and turns its navigation into presenter calls. Each URL
 * the page navigates to is checked by the WebUrlHandler. A match ends the flow by passing the
 * URL's query parameters to presenter.handleResult, and any other URL is loaded in place. HTTP,
 * network, console and SSL failures go to the auth analytics service, and main-frame failures also
 * go to presenter.checkErrors. Client certificates come from the Android KeyChain, and a server
 * certificate that WebView rejects can still pass the app's own trust manager. setUrlHandler must
 * be called before navigation, because with no handler no URL matches.
 */
package com.elberex.authorization.screens.auth2_screen

import android.annotation.TargetApi
import android.app.Activity
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.security.KeyChain
import android.view.LayoutInflater
import android.view.View
import android.webkit.ClientCertRequest
import android.webkit.ConsoleMessage
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import com.elberex.authorization.R_2
import com.elberex.authorization.services.WebUrlHandler
import com.elberex.core.app.BaseApp
import com.elberex.core.bind
import com.elberex.core.services.Notifier
import com.elberex.core.services.analytics.AuthAnalyticService
import com.elberex.core.services.ssl.SslConfiguration
import com.elberex.core.utils.SupportSslCertificate
import com.elberex.screens.android.screen.base.AndroidView
import com.google.android.material.dialog.MaterialAlertDialogBuilder

internal class OAuth2AndroidView : AndroidView<OAuth2Presenter>() {

    private val webView by bind<WebView>(R_2.id.web_layout)

    private val sslConfiguration: SslConfiguration by lazy {
        BaseApp.getApplication().assembly.getInstance(SslConfiguration::class.java)
    }
    private val analyticTracker: AuthAnalyticService by lazy {
        BaseApp.getApplication().assembly.getInstance(AuthAnalyticService::class.java)
    }

    /**
     * The URL callbacks and openUrl share this field. When it is null, checkDomain counts as
     * false, so no URL ends the flow and openUrl loads the raw URI.
     */
    var handler: WebUrlHandler? = null

    override fun getLayoutId(): Int = R_2.layout.screen_oauth

    override fun bindView(view: View) {
        // JavaScript and DOM storage are switched on so the login page's scripts and web storage
        // work inside the view.
        webView.settings.javaScriptEnabled = true
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {

            @TargetApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                // This overload runs on API 24 and up. The handler decides whether this URL is the
                // redirect that carries the auth result.
                val urlNewString = request.url.toString()
                val checkAllowed = handler?.checkDomain(urlNewString) ?: false
                if (checkAllowed) {
                    webView.stopLoading()
                    presenter.handleResult(handler?.getQueryParams(urlNewString) ?: hashMapOf())
                } else {
                    // Any other URL is loaded explicitly and true is returned, so the WebView
                    // drops the original request in favor of this load. The return value is always
                    // the inverse of the match.
                    webView.loadUrl(request.url.toString())
                }
                return !checkAllowed
            }

            @Suppress("OverridingDeprecatedMember")
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val checkAllowed = handler?.checkDomain(url) ?: false
                if (checkAllowed) {
                    presenter.handleResult(handler?.getQueryParams(url) ?: hashMapOf())
                } else {
                    webView.loadUrl(url)
                }
                return !checkAllowed
            }


            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest,
                errorResponse: WebResourceResponse
            ) {
                // Every HTTP error is sent to analytics, including errors for images and scripts,
                // but only errors for the main document reach the presenter.
                analyticTracker.sendOauthError(
                    errorResponse.statusCode,
                    errorResponse.reasonPhrase.toString()
                )
                if (request.isForMainFrame) {
                    presenter.checkErrors(
                        request.url.toString(),
                        errorResponse.statusCode,
                        errorResponse.reasonPhrase ?: ""
                    )
                }
                super.onReceivedHttpError(view, request, errorResponse)
            }


            // Here handler is the WebView's HttpAuthHandler parameter, which shadows the
            // WebUrlHandler field throughout this method.
            override fun onReceivedHttpAuthRequest(
                view: WebView?,
                handler: HttpAuthHandler,
                host: String?,
                realm: String?
            ) {
                val inflater = LayoutInflater.from(context)
                val dialogView = inflater.inflate(R_2.layout.dialog_oauth2_login, null)
                val login: EditText = dialogView.findViewById(R_2.id.login)
                val password: EditText = dialogView.findViewById(R_2.id.password)
                MaterialAlertDialogBuilder(context).apply {
                    setView(dialogView)
                    setPositiveButton(android.R.string.ok) { _, _ ->
                        handler.proceed(
                            login.text.toString(),
                            password.text.toString()
                        )
                    }
                }.show()
            }


            @Suppress("OverridingDeprecatedMember")
            @Deprecated("Deprecated in Java")
            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String
            ) {
                analyticTracker.sendOauthError(errorCode, description ?: "")
                // This legacy callback has no main-frame flag, so these two codes are the only
                // filter before the presenter. Errors with these codes still reach analytics.
                if (errorCode != ERROR_UNSUPPORTED_SCHEME && errorCode != ERROR_HOST_LOOKUP) {
                    presenter.checkErrors(failingUrl, errorCode, description ?: "")
                }
                super.onReceivedError(view, errorCode, description, failingUrl)
            }

            @TargetApi(Build.VERSION_CODES.M)
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest,
                error: WebResourceError?
            ) {
                // A null error becomes code 0 with an empty description. Both values still go to
                // analytics and, for the main frame, to the presenter.
                val errorCode = error?.errorCode ?: 0
                val errorDescription = error?.description?.toString() ?: ""
                analyticTracker.sendOauthError(errorCode, errorDescription)

                if (request.isForMainFrame) {
                    presenter.checkErrors(
                        request.url.toString(),
                        errorCode,
                        errorDescription
                    )
                }
                super.onReceivedError(view, request, error)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                fadeInProgress()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                fadeOutProgress()
            }

            //Выбор сертификата
            override fun onReceivedClientCertRequest(view: WebView?, request: ClientCertRequest?) {
                // The KeyChain picker needs an Activity. Without one, the default WebViewClient
                // handling is used.
                val act = view?.context as? Activity
                if (act == null) {
                    super.onReceivedClientCertRequest(view, request)
                } else {
                    try {
                        // Key types, issuers, host, port and preselected alias are all passed
                        // empty (null or -1), so the picker lists every installed key and
                        // preselects none.
                        KeyChain.choosePrivateKeyAlias(
                            act,
                            { alias ->
                                if (alias == null) {
                                    // A null alias means no certificate was chosen, so the request
                                    // is cancelled rather than left pending.
                                    request?.cancel()
                                } else {
                                    try {
                                        val chain =
                                            KeyChain.getCertificateChain(act, alias)
                                        val key = KeyChain.getPrivateKey(act, alias)
                                        request?.proceed(key, chain)
                                    } catch (e: Exception) {
                                        // A failure to read the chain or key also cancels the
                                        // request, so every branch answers it.
                                        request?.cancel()
                                        e.printStackTrace()
                                    }
                                }

                            },
                            null,
                            null,
                            null,
                            -1,
                            null
                        )
                    } catch (e: Throwable) {
                        request?.cancel()
                        e.printStackTrace()
                    }
                }
            }

            //Проверка сертификата
            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                try {
                    // The certificate is checked against the app's own trust manager; it proceeds
                    // only when the host matches and that check does not throw.
                    val errorCertificate = error?.certificate
                    // A host mismatch is rejected before the certificate is examined, even if the
                    // trust manager would accept the certificate.
                    if (error?.hasError(SslError.SSL_IDMISMATCH) == true) {
                        throw IllegalStateException("certificate host mismatch")
                    }
                    if (errorCertificate != null) {
                        val x509Certificate = SupportSslCertificate.getX509Certificate(errorCertificate)
                        if (x509Certificate != null) {
                            // This call throws when the certificate does not chain to an anchor in
                            // the app's trust configuration. The authType passed is the fixed
                            // string generic.
                            sslConfiguration.trustManager.checkServerTrusted(
                                arrayOf(x509Certificate),
                                "generic"
                            )
                            // A null SslErrorHandler counts as a failure and is routed to the
                            // catch block.
                            handler?.proceed() ?: throw IllegalStateException("error.certificate is null")
                        } else {
                            throw IllegalStateException("error.certificate is null")
                        }
                    } else {
                        throw IllegalStateException("error.certificate is null")
                    }
                } catch (e: Throwable) {
                    // Every failure path ends here: the reason goes to analytics, the load is
                    // cancelled, and the presenter is told through onEmpty.
                    analyticTracker.sendOauthSslError(e.message ?: "")
                    handler?.cancel()
                    presenter.onEmpty()
                }
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(cm: ConsoleMessage): Boolean {
                if (cm.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                    analyticTracker.sendOauthConsoleError(
                        cm.sourceId(),
                        cm.message()
                    )
                }
                // Returning true marks every console message as handled, so WebView does not log
                // it itself.
                return true
            }
        }
    }

    fun showErrorNetwork(errorCode: Int?, description: String?) {
        // Only a host-lookup failure shows the connection error message. Other codes are ignored
        // here.
        if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
            showConnectionError()
        }
    }

    fun openUrl(uri: String) {
        var url = uri
        // When the handler maps the URI to other content, that result is loaded. Otherwise the URI
        // is loaded as given.
        handler?.getContentUri(uri)?.let { url = it }
        webView.loadUrl(url)
    }

    fun setUrlHandler(handler: WebUrlHandler?) {
        this.handler = handler
    }

    fun showConnectionError() {
        Notifier.notify(root, R_2.string.common_internet_connect_error_alert_text, Notifier.Length.LONG)
    }
}
