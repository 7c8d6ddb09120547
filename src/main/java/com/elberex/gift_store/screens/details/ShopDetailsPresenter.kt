/*
 * Shows one gift and lets the user put it into the cart and mark it as favorite. viewCreated shows
 * the argument title and the locally stored favorite flag, then load fetches the gift and show
 * fills every view field. showed repeats the favorite and user-state parts when the screen
 * returns. inCart is set from the loaded gift and from each add-to-cart reply, and it decides
 * whether the main button adds the gift or opens the cart. Every started coroutine is kept in jobs
 * and cancelled in destroy.
 */
package com.elberex.gift_store.screens.details

import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.ImageComponent
import com.elberex.core.services.repository.runCoroutine
import com.elberex.core.toBoolean
import com.elberex.gift_store.GiftStoreRouter
import com.elberex.gift_store.GiftStoreStringProvider
import com.elberex.gift_store.data.dtos.ShopItemDto
import com.elberex.screens.types.base.presenter.Presenter
import kotlinx.coroutines.Job

/**
 * A gift: its images, description, price and stock; the main button puts it into the cart and,
 * once it is there, leads to the cart (a second button adds one more).
 */
class ShopDetailsPresenter :
    Presenter<GiftStoreRouter, ShopDetailsAndroidView, ShopDetailsInteractor, ShopDetailsArguments>() {

    private val stringProvider: GiftStoreStringProvider by lazy {
        BaseApp.getApplication().assembly.getInstance(GiftStoreStringProvider::class.java)
    }
    private var product: ShopItemDto? = null
    /**
     * How many of this gift the cart holds, as reported by the server; 0 means it is not in the
     * cart.
     */
    private var inCart = 0
    private var isFavorite = false
    private val jobs = mutableListOf<Job>()

    override fun viewCreated() {
        super.viewCreated()
        view.setTitle(arguments.title)
        isFavorite = interactor.isFavorite(arguments.id)
        showFavorite()
        showUserState()
        load()
    }

    override fun showed() {
        super.showed()
        showFavorite()
        showUserState()
    }

    private fun load() {
        jobs += runCoroutine<ShopItemDto> {
            execute { interactor.getProduct(arguments.id) }
            onStart { view.fadeInProgress() }
            onCompleted { view.fadeOutProgress() }
            onSuccess { item, _ -> show(item) }
            onError { view.showError(it) }
        }
    }

    private fun show(item: ShopItemDto) {
        product = item
        view.setTitle(item.name)
        // An empty or missing image list falls back to the single main image; with neither, an
        // empty list is set.
        view.setImages(
            (item.images?.takeIf { it.isNotEmpty() } ?: listOfNotNull(item.image))
                .map { ComponentData { +ImageComponent(image = it) } }
        )
        view.setDescription(item.description.orEmpty())
        view.setPrice(stringProvider.getPriceString(item.price ?: 0))
        if (item.isHit.toBoolean()) view.showHit() else view.hideHit()
        // Only a positive end date is shown; null or 0 hides the date row.
        item.availableTill?.takeIf { it > 0L }
            ?.let { view.showAvailableDate(stringProvider.getAvailableTillString(it)) }
            ?: view.hideAvailableDate()
        item.sku?.takeIf { it.isNotEmpty() }?.let { view.showSkuValue(it) } ?: view.hideSkuValue()
        inCart = item.amount ?: 0
        // An unavailable gift gets only the out-of-stock state, so neither the count nor the cart
        // button is set here.
        if (!item.isAvailable.toBoolean()) {
            view.showOutOfStock()
        } else {
            if (item.isUnlimited.toBoolean()) view.hideCount()
            else view.showCount(stringProvider.getCountString(item.availableCount ?: 0))
            showCartButton()
        }
        // A favorite flag set locally stays on even if the server reports the gift as not
        // favorite.
        isFavorite = item.isFavorite.toBoolean() || isFavorite
        showFavorite()
        showUserState()
    }

    /** The main button: into the cart first, then to the cart. */
    fun onInCartClick() {
        if (inCart > 0) router.startCartScreen() else addToCart()
    }

    fun onAddToCartClick() {
        addToCart()
    }

    fun onCartClick() {
        router.startCartScreen()
    }

    fun onOrdersClick() {
        router.startOrdersScreen()
    }

    fun onFavoriteClick() {
        // Ignored until the gift has loaded, since the favorite record needs its name and image.
        val item = product ?: return
        isFavorite = !isFavorite
        interactor.setFavorite(item, isFavorite)
        showFavorite()
        if (isFavorite) view.showFavoriteAddedMessage() else view.showFavoriteRemovedMessage()
    }

    private fun addToCart() {
        jobs += runCoroutine<Int> {
            execute { interactor.addToCart(arguments.id) }
            onSuccess { amount, _ ->
                inCart = amount
                showCartButton()
                showUserState()
            }
            onError { view.showError(it) }
        }
    }

    private fun showCartButton() {
        if (inCart > 0) view.showGoCartButton(inCart) else view.showAddToCartButton()
    }

    private fun showFavorite() {
        if (isFavorite) view.setIsFavoriteActive() else view.setIsFavoriteInactive()
    }

    private fun showUserState() {
        val storage = interactor.userStorage
        view.setUserPoints(storage.points)
        view.setCartCount(storage.cartCount)
        if (storage.hasNewOrders) view.showNewOrderBadge() else view.hideNewOrderBadge()
    }

    override fun destroy() {
        jobs.forEach { it.cancel() }
        super.destroy()
    }
}
