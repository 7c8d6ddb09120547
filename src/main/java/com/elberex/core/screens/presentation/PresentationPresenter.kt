package com.elberex.core.screens.presentation

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.elberex.screens.ScreenArguments
import com.elberex.screens.routing.RouterWrapper
import com.elberex.screens.types.base.interactor.Interactor
import com.elberex.screens.types.base.presenter.Presenter

/**
 * The presenter of a web presentation (SCORM, HTML): it follows the network to show the
 * connection bar over the page, and reloads the page on request.
 */
abstract class PresentationPresenter<
        P : PresentationPresenter<P, V, I, A>,
        V : PresentationAndroidView<V, P>,
        I : Interactor,
        A : ScreenArguments> : Presenter<RouterWrapper, V, I, A>() {

    private val mainHandler = Handler(Looper.getMainLooper())
    private var connectivityManager: ConnectivityManager? = null
    private var wasLost = false

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            mainHandler.post {
                if (wasLost) {
                    wasLost = false
                    view.setNetworkOnlineBar()
                }
            }
        }

        override fun onLost(network: Network) {
            mainHandler.post {
                wasLost = true
                view.setNetworkUnstableBar()
            }
        }
    }

    override fun viewCreated() {
        super.viewCreated()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager = view.context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            try {
                connectivityManager?.registerDefaultNetworkCallback(networkCallback)
            } catch (e: Exception) {
                connectivityManager = null
            }
        }
    }

    /** The refresh item (API 23 and above): shows that the page is reconnecting and reloads it. */
    open fun onRefreshClick() {
        view.setNetworkConnectingBar()
        view.refresh()
    }

    /** The refresh item below API 23: reloads the page. */
    open fun onRefreshClickSupport() {
        view.refresh()
    }

    open fun onPageLoaded() {
        view.fadeOutProgress()
    }

    /** The page could not be loaded for want of a network. */
    open fun onPageError() {
        view.fadeOutProgress()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            wasLost = true
            view.setNetworkUnstableBar()
        } else {
            view.showRefreshItemSupport()
            view.showNetworkErrorToast()
        }
    }

    override fun destroy() {
        try {
            connectivityManager?.unregisterNetworkCallback(networkCallback)
        } catch (e: Exception) {
            // Not registered.
        }
        mainHandler.removeCallbacksAndMessages(null)
        super.destroy()
    }
}
