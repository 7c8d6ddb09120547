/*
 * Loads the store's gift conditions from the server once the screen is created and renders them as
 * markdown in a text view. onCreate wires the toolbar's close icon to back navigation and starts
 * the request on the IO scheduler, delivering the result on the main thread. It then registers a
 * lifecycle listener that disposes that request when the screen is destroyed. The request handle
 * is the only state shared between these steps.
 */
package com.elberex.gift_store.screens.conditions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.app.BaseApp
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.services.Notifier
import com.elberex.core.toMarkDown
import com.elberex.gift_store.R_2
import com.elberex.gift_store.data.GiftStoreApiService
import com.elberex.screens.Screen
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The store's conditions of receiving gifts, read from the server and shown as markdown.
 */
class ConditionsAndroidScreen : ElberexScreen() {

    private val apiService by lazy {
        BaseApp.getApplication().assembly.getInstance(GiftStoreApiService::class.java)
    }
    /**
     * Held so the destroy listener can dispose a request that is still running when the screen
     * closes.
     */
    private var request: Disposable? = null

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View =
        layoutInflater.inflate(R_2.layout.screen_shop_conditions, container, false)

    override fun onCreate() {
        super.onCreate()
        val conditions = findViewById<TextView>(R_2.id.conditions)
        val progress = findViewById<View>(R_2.id.progress)
        findViewById<Toolbar>(R_2.id.custom_toolbar).apply {
            setTitle(R_2.string.giftstore_conditions_text)
            setNavigationIcon(R_2.drawable.ic_close)
            setNavigationOnClickListener { navigate(Navigation.Back()) }
        }
        // doFinally hides the progress after success, error or disposal alike. A response without
        // a success body or conditions renders an empty string instead of failing.
        request = apiService.getConditions()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { progress.visibility = View.GONE }
            .subscribe({ response ->
                conditions.toMarkDown(response.success?.conditions.orEmpty())
            }, {
                Notifier.notify(root, R_2.string.common_internet_connect_error_alert_text, Notifier.Length.LONG)
            })
        addLifecycleListener(object : Screen.LifecycleListener {
            override fun onDestroy() {
                request?.dispose()
            }
        })
    }
}
