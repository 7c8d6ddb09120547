/*
 * Drives the orders screen. Each page request runs through the interactor on the IO scheduler, and
 * its result lands on the main thread, where it replaces the list, extends it, or opens the
 * empty-orders screen. The event-bus listener is registered in showed and removed in hided, and
 * hided also cancels a running request. A removed-order event reloads from page one. The same
 * pagination meta object is handed to the view's scroll listener, so the max page written here is
 * the value that listener reads.
 */
package com.elberex.gift_store.screens.orders

import com.elberex.core.app.BaseApp
import com.elberex.core.data.user.UserStorage
import com.elberex.core.di.annotations.MainThread
import com.elberex.core.events.AppEvent
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.AppEventListener
import com.elberex.core.events.CoreEvents
import com.elberex.core.getModuleConfiguration
import com.elberex.core.module.ModuleSettingsParser
import com.elberex.core.screens.support_chooser.EmailAppLauncher
import com.elberex.core.string
import com.elberex.core.utils.StringUtils
import com.elberex.core.view.pagination.PaginationMetaInfo
import com.elberex.gift_store.GiftStoreRouter
import com.elberex.gift_store.R_2
import com.elberex.gift_store.data.dtos.OrdersDto
import com.elberex.gift_store.screens.GiftStoreModuleSettings
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.screen.list.ListPresenter

import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class OrdersPresenter @Inject constructor(
        @MainThread private val mainThread: Scheduler,
        private val emailAppLauncher: EmailAppLauncher,
        private val userStorage: UserStorage,
        private val appEventBus: AppEventBus
) : ListPresenter<GiftStoreRouter, OrdersView, OrdersInteractor, ScreenArguments>(), AppEventListener {

    /**
     * Null or empty when the module settings carry no support email; the support button is then
     * kept hidden after each successful load.
     */
    private var storeSupportEmail: String? = null
    /**
     * Holds the in-flight page request so that a new request or hiding the screen can cancel it.
     */
    private var syncDisposable: Disposable? = null

    private val paginationMeta = PaginationMetaInfo()

    override fun hided() {
        appEventBus.removeListener(this)
        syncDisposable?.let {
            if (!it.isDisposed)
                it.dispose()
        }
    }

    override fun onEvent(event: AppEvent) {
        when (event) {
            is CoreEvents.IsRemoveOrder -> {
                onRefresh()
            }
        }
    }

    override fun viewCreated() {
        super.viewCreated()
        view.setPaginationMeta(paginationMeta)
        // The module's default settings are serialized back to JSON and parsed as
        // GiftStoreModuleSettings to pull out the support email.
        storeSupportEmail = BaseApp.getApplication().assembly.getInstance(ModuleSettingsParser::class.java)
                .let { settingsParser ->
                    getModuleConfiguration().let {
                        settingsParser.gson.fromJson(settingsParser.gson.toJson(it.defaultSettings),
                                GiftStoreModuleSettings::class.java)
                    }
                }?.storeSupportEmail
    }

    override fun showed() {
        appEventBus.addListener(this)
        onRefresh()
    }

    /**
     * Always reloads from page 1, which replaces the current list together with its meta header.
     */
    override fun onRefresh() {
        super.onRefresh()
        onRequestItems()
    }

    private fun showError() {
        view.showNetworkErrorMessage()
        view.hideSupportFab()
    }

    fun onOrderDetails(actualData: OrdersDto) {
        // Details open only while online; when offline, the same message as a failed load is shown
        // and the support button is hidden.
        if (interactor.isOnline()) {
            router.startOrderDetailsScreen(actualData.id)
        } else {
            showError()
        }
    }

    fun onSendUsClick() {
        // The subject is the localized question text, followed by a space and the user's login.
        val emailText = view.context.string(R_2.string.giftstore_order_question_email_subject_text) + " ${userStorage.getUser().login}"
        emailAppLauncher.mailTo(storeSupportEmail).start(emailText, false)
    }

    fun onRequestItems(page: Int = 1) {
        // Cancelling the previous request keeps a stale page from arriving after a newer one, for
        // example when a refresh happens during scroll loading.
        syncDisposable?.dispose()
        interactor.getOrders(page, paginationMeta.limit)
                .subscribeOn(Schedulers.io())
                .observeOn(mainThread)
                .doOnSubscribe {
                    view.fadeInProgress()
                }
                .doFinally {
                    view.fadeOutProgress()
                }
                .subscribe { response, error ->
                    error?.let {
                        // Any failure, including the offline NetworkErrorException from the
                        // interactor, shows the network message and hides the support button.
                        showError()

                    } ?: run {
                        response?.let { response ->
                            paginationMeta.maxPage = response.meta.pageCount
                            // An empty first page opens the empty-orders screen instead of
                            // updating the list.
                            if (response.orders.isEmpty() && page <= 1) {
                                router.startOrdersEmptyScreen()
                            } else {
                                when {
                                    // Page 1 or below replaces the list, including its meta
                                    // header; later pages only append orders.
                                    page <= 1 -> view.setItems(response)
                                    else -> view.addItems(response)
                                }
                                when (StringUtils.isEmpty(storeSupportEmail)) {
                                    true -> view.hideSupportFab()
                                    false -> view.showSupportFab()
                                }
                            }
                        }
                    }
                }.let {
                    syncDisposable = it
                }
    }
}
