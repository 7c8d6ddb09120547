package com.elberex.authorization.screens.auth2_screen

import com.elberex.authorization.AuthRouter
import com.elberex.authorization.services.WebUrlHandler
import com.elberex.core.screens.wrapper_screen.ChildWrapperEmptyInterface
import com.elberex.core.screens.wrapper_screen.EmptyWrapperListener
import com.elberex.core.screens.wrapper_screen.WrapperAndroidView
import com.elberex.core.screens.wrapper_screen.WrapperScreen
import com.elberex.screens.Screen
import com.elberex.screens.types.base.interactor.Interactor
import com.elberex.screens.types.base.presenter.Presenter
import javax.inject.Inject

/**
 * Opens the corporate sign-in page and, when it redirects back to the app's address, hands the
 * redirect's query to the sign-in screen (as [OAuth2ResultArguments]).
 */
internal class OAuth2Presenter @Inject constructor() :
    Presenter<AuthRouter, OAuth2AndroidView, Interactor, OAuth2Arguments>(), ChildWrapperEmptyInterface {

    private var started = false

    /**
     * Set by the wrapper once both screens are built; the wrapper's router and arguments (the page
     * to open) come with it, as this screen is not opened by the router itself.
     */
    override var listener: EmptyWrapperListener? = null
        set(value) {
            field = value
            val wrapper = (value as? WrapperAndroidView)?.screen as? WrapperScreen ?: return
            @Suppress("UNCHECKED_CAST")
            val own = screen as Screen<AuthRouter, *, *, *, OAuth2Arguments>
            (wrapper.router as? AuthRouter)?.let { own.setRouter(it) }
            (wrapper.arguments as? OAuth2Arguments)?.let { own.setArguments(it) }
            open()
        }

    private fun open() {
        val args = arguments ?: return
        if (started) return
        started = true
        view.setUrlHandler(WebUrlHandler(args.redirectUri))
        view.openUrl(args.authUri)
    }

    fun handleResult(params: Map<String, Any>) {
        router?.goBackAndStartLogin(OAuth2ResultArguments(params))
    }

    /** A failed load of the sign-in page itself is shown (host lookup: no connection). */
    fun checkErrors(url: String, errorCode: Int, description: String) {
        view.showErrorNetwork(errorCode, description)
    }

    fun onEmpty() {
        listener?.onEmpty()
    }
}
