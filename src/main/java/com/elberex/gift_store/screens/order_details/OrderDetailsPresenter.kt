/*
 * Shows one order and changes its state. viewCreated reads the support e-mail from the module's
 * default settings and loads the order, and onRefresh loads it again. show maps the order's
 * components onto the view, and the status decides which actions appear. Cancelling and reporting
 * as not received both go through change, which on success fires IsRemoveOrder on the app event
 * bus and reloads the order. Every coroutine is kept in jobs and cancelled in destroy.
 */
package com.elberex.gift_store.screens.order_details

import com.elberex.core.SnackBarAction
import com.elberex.core.app.BaseApp
import com.elberex.core.data.CommentComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeIdComponent
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.events.CoreEvents
import com.elberex.core.getModuleConfiguration
import com.elberex.core.module.ModuleSettingsParser
import com.elberex.core.services.CodeException
import com.elberex.core.services.repository.runCoroutine
import com.elberex.gift_store.GiftStoreRouter
import com.elberex.gift_store.data.dtos.ShopItemErrorDto
import com.elberex.gift_store.screens.GiftStoreModuleSettings
import com.elberex.screens.android.screen.list.ListPresenter
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.Job

/**
 * An order: its status, gifts and the manager's comment. A new order can be cancelled (with a
 * moment to restore it), a done one reported as not received; questions go by e-mail.
 */
class OrderDetailsPresenter :
    ListPresenter<GiftStoreRouter, OrderDetailsView, OrderDetailsInteractor, OrderDetailsArgument>() {

    private val appEventBus by lazy { OrderDetailsPresenterAppEventBusProvider() }
    private val emailAppLauncher by lazy { OrderDetailsPresenterEmailAppLauncherProvider() }
    private val userStorage by lazy { OrderDetailsPresenterUserStorageProvider() }
    private var supportEmail: String? = null
    private val jobs = mutableListOf<Job>()

    override fun viewCreated() {
        super.viewCreated()
        // The default settings are serialized to JSON and parsed back as GiftStoreModuleSettings
        // to read the support address.
        supportEmail = BaseApp.getApplication().assembly.getInstance(ModuleSettingsParser::class.java)
            .let { parser ->
                parser.gson.fromJson(
                    parser.gson.toJson(getModuleConfiguration().defaultSettings),
                    GiftStoreModuleSettings::class.java
                )
            }?.storeSupportEmail
        // Without an address the contact button is hidden, so onSendUsClick is not offered.
        if (supportEmail.isNullOrEmpty()) view.hideContactUsButton() else view.showContactUsButton()
        load()
    }

    override fun onRefresh() {
        super.onRefresh()
        load()
    }

    private fun load() {
        // Each load adds a job; earlier jobs are not cancelled until destroy.
        jobs += runCoroutine<ComponentData> {
            execute { interactor.getOrder(arguments.orderId) }
            onStart { view.fadeInProgress() }
            onCompleted { view.fadeOutProgress() }
            onSuccess { order, _ -> show(order) }
            onError {
                // A CodeException leaves the content in place; other errors hide it before the
                // error is shown.
                if (it !is CodeException) view.hideContent()
                view.showError(it)
            }
        }
    }

    private fun show(order: ComponentData) {
        view.showContent()
        order.get(DescriptionComponent::class.java)?.let { view.setOrderIdAndDate(it.description.orEmpty()) }
        // An order without a status is treated as new.
        val status = order.get(TypeIdComponent::class.java)?.typeId ?: STATUS_NEW
        view.setStatus(status)
        if (status == STATUS_DONE) view.showNotReceivedButton() else view.hideNotReceivedButton()
        order.get(TitleComponent::class.java)?.let { view.setCountForPrice(it.title) }
        // A missing comment hides the comment block.
        order.get(CommentComponent::class.java)?.let { view.showComment(it.comment) } ?: view.hideComment()
        view.setItems(order.get(ListComponent::class.java)?.items.orEmpty())
    }

    fun onCancelOrderClick() {
        // Only shows the snackbar; the cancellation itself is wired by requestCancelOrder.
        view.showOrderCanceledSnackBar()
    }

    /**
     * The order is cancelled when the snackbar goes away without its Restore action.
     */
    fun requestCancelOrder(snackBar: Snackbar) {
        snackBar.addCallback(object : Snackbar.Callback() {
            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                // The dismiss event is ignored: the order is kept only when the snackbar's action
                // has executed, and a timeout or swipe cancels it.
                if ((snackBar.view.tag as? SnackBarAction)?.executed == true) return
                change { interactor.cancelOrder(arguments.orderId) }
            }
        })
    }

    fun onNotReceivedClick() {
        view.showNotReceivedMessage()
    }

    fun requestNotReceived() {
        change { interactor.setNotReceived(arguments.orderId) }
    }

    fun onSendUsClick(subject: String) {
        // The user's login is appended to the subject after a space.
        emailAppLauncher.mailTo(supportEmail).start("$subject ${userStorage.getUser().login}", false)
    }

    private fun change(call: suspend () -> BaseElberexBean<Int, ShopItemErrorDto>) {
        jobs += runCoroutine<BaseElberexBean<Int, ShopItemErrorDto>> {
            execute { call() }
            onSuccess { response, _ ->
                val error = response.error
                // A reply carrying an error is shown as a CodeException with its code and message.
                // In that case the event is not fired and the order is not reloaded.
                if (error != null) {
                    view.showError(CodeException(error.code, error.message))
                } else {
                    appEventBus.fireEvent(CoreEvents.IsRemoveOrder())
                    load()
                }
            }
            onError { view.showError(it) }
        }
    }

    override fun destroy() {
        jobs.forEach { it.cancel() }
        super.destroy()
    }

    companion object {
        const val STATUS_NEW = 0
        const val STATUS_DONE = 2
    }
}
