/*
 * Runs every cart change through run(). It keeps the coroutine job, shows the returned cart and
 * sets the order button by comparing the total with the stored points. destroy cancels every kept
 * job. A removal to zero remembers the gift so that undo can add it back.
 */
package com.elberex.gift_store.screens.cart

import com.elberex.core.data.ComponentData
import com.elberex.core.data.ErrorComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.UserInputIntComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.services.CodeException
import com.elberex.core.services.repository.runCoroutine
import com.elberex.gift_store.GiftStoreRouter
import com.elberex.gift_store.data.ProductException
import com.elberex.gift_store.data.dtos.ShopOrderDto
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.screen.list.ListPresenter
import kotlinx.coroutines.Job

/**
 * The cart: counts are changed with + and -, a gift taken to zero is removed (with undo), the
 * order is placed for points when the user has enough of them and every gift is available.
 */
class CartPresenter :
    ListPresenter<GiftStoreRouter, CartAndroidView, CartInteractor, ScreenArguments>(),
    OnComponentClickListener {

    /**
     * Every launched job is kept here until destroy cancels them.
     */
    private val jobs = mutableListOf<Job>()
    /**
     * The last shown cart, used for the index of a removed gift and the ids to clear.
     */
    private var items: List<ComponentData> = emptyList()
    /** The last removed gift (id, count), for undo. */
    private var removed: Pair<Int, Int>? = null

    override fun showed() {
        super.showed()
        // The stored points and badge show at once, before the cart answer arrives.
        showUserState()
        load()
    }

    override fun onRefresh() {
        super.onRefresh()
        load()
    }

    private fun load() {
        run({ interactor.getCart() }, progress = true)
    }

    /**
     * "add" and "remove" change the count; any other argument opens the gift's details. The count
     * is 0 when the item has no input component. For example, remove at 3 sets 2, while remove at
     * 1 deletes the gift and offers undo.
     */
    override fun onComponentClick(item: ComponentData, argument: String?) {
        val id = item.get(IdComponent::class.java)?.id ?: return
        val count = item.get(UserInputIntComponent::class.java)?.input ?: 0
        when (argument) {
            "add" -> run({ interactor.setCount(id, count + 1) })
            "remove" -> if (count > 1) {
                run({ interactor.setCount(id, count - 1) })
            } else {
                // The index is taken before the call, because show replaces items.
                val index = items.indexOf(item)
                run({ interactor.remove(id) }) {
                    removed = id to count
                    view.showRemovedMessage(index, count)
                }
            }
            else -> router.startDetailsScreen(item.get(TitleComponent::class.java)?.title, id)
        }
    }

    /** Undo of a removal: the gift goes back with its count. */
    fun onCancelRemove(index: Int, count: Int) {
        // Only the id is read from removed; the count comes from the undo message.
        val (id, _) = removed ?: return
        removed = null
        run({ interactor.add(id, count) }) { view.scrollToItem(index) }
    }

    fun onCartClearClick() {
        view.showCartClearDialog {
            // The ids are taken when the user confirms the dialog.
            val ids = items.mapNotNull { it.get(IdComponent::class.java)?.id }
            run({
                // getCart runs first so that a cart with no ids is still shown. Each remove's
                // answer replaces cart, and the last one is shown.
                var cart = interactor.getCart()
                ids.forEach { cart = interactor.remove(it) }
                cart
            })
        }
    }

    fun onCreateOrderClick(items: List<ComponentData>) {
        if (items.isEmpty()) return
        jobs += runCoroutine<ShopOrderDto> {
            execute { interactor.createOrder() }
            onStart { view.fadeInProgress() }
            onCompleted { view.fadeOutProgress() }
            onSuccess { _, _ ->
                showUserState()
                view.setItems(emptyList())
                this@CartPresenter.items = emptyList()
                view.showOrderCreatedMessage()
            }
            // Code 7003 shows the not-enough-points message. Another CodeException shows nothing
            // here, and any other error shows the network error.
            onError { error ->
                if (error is CodeException && error.code == CODE_NOT_ENOUGH_POINTS) {
                    view.showNoMorePointsMessage()
                } else if (error !is CodeException) {
                    view.showNetworkError()
                }
                // The cart is read again: its state (and the button) follow the server.
                run({ interactor.getCart() }) {
                    (error as? ProductException)?.let { markError(it) }
                }
            }
        }
    }

    fun onConditionsClick() {
        router.startConditionScreen()
    }

    fun onOrdersClick() {
        router.startOrdersScreen()
    }

    fun onGoToMainClick() {
        router.goBackToCommonHome()
    }

    /**
     * progress is true only for load(). That way a CodeException from a change reloads the cart
     * through load(), and load() itself cannot loop.
     */
    private fun run(
        call: suspend () -> CartInteractor.Cart,
        progress: Boolean = false,
        after: () -> Unit = {}
    ) {
        jobs += runCoroutine<CartInteractor.Cart> {
            execute { call() }
            onStart { if (progress) view.fadeInProgress() }
            onCompleted { if (progress) view.fadeOutProgress() }
            onSuccess { cart, _ ->
                show(cart)
                after()
            }
            onError { error ->
                if (error is CodeException && !progress) {
                    load()
                } else {
                    // Content is hidden only when no cart has been shown yet.
                    if (items.isEmpty()) view.hideContent()
                    view.showNetworkError()
                }
            }
        }
    }

    private fun show(cart: CartInteractor.Cart) {
        items = cart.items
        view.showContent()
        view.setItems(cart.items)
        showUserState()
        val points = interactor.userStorage.points.toLong()
        // An error on any gift disables the button whatever the points. Otherwise a total of 500
        // with 300 points disables it and shows 200 missing.
        when {
            cart.items.any { ErrorComponent::class.java in it } -> view.setCartButtonAvailableDisabled(cart.totalPrice)
            cart.totalPrice > points -> view.setCartButtonDisabled(cart.totalPrice - points)
            else -> view.setCartButtonEnabled(cart.totalPrice)
        }
    }

    /** Shows the server's error on the gift it is about. */
    private fun markError(error: ProductException) {
        // A gift is marked only if the error names a product id that is in the shown cart.
        val productId = error.error?.log?.productId ?: return
        val item = items.firstOrNull { it.get(IdComponent::class.java)?.id == productId } ?: return
        item += ErrorComponent(error.code, interactor.stringProvider.getErrorCodeString(error.code))
        view.refreshItem(item)
    }

    private fun showUserState() {
        val storage = interactor.userStorage
        view.setUserPoints(storage.points)
        if (storage.hasNewOrders) view.showNewOrderBadge() else view.hideNewOrderBadge()
    }

    override fun destroy() {
        jobs.forEach { it.cancel() }
        super.destroy()
    }

    companion object {
        const val CODE_NOT_ENOUGH_POINTS = 7003
    }
}
