/*
 * Renders the gift store product details screen and forwards user actions to ShopDetailsPresenter.
 * The presenter drives the display through the public show, hide and set methods, and bindView
 * wires the image slider and the buttons back to presenter callbacks. The toolbar menu items are
 * captured again on each prepareMenu. The favorite icon is carried over from the previous item,
 * and a cart count set before a cart item exists waits in cartIconCallback. Errors appear as long
 * notifications, with some CodeException codes mapped to stock or points messages.
 */
package com.elberex.gift_store.screens.details

import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.elberex.commonresources.views.CounterBadge
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.services.CodeException
import com.elberex.core.services.Notifier
import com.elberex.core.services.favorites.FavoriteAddedSnackBar
import com.elberex.core.services.favorites.FavoriteRemovedSnackBar
import com.elberex.core.services.haptics.HapticsService
import com.elberex.core.string
import com.elberex.core.tint
import com.elberex.core.toMarkDown
import com.elberex.core.view.ElberexButtonView
import com.elberex.core.view.decorators.SliderItemDecorator
import com.elberex.gift_store.R_2
import com.elberex.gift_store.widgets.StoreStatusView
import com.elberex.screens.android.screen.base.AndroidView

@Suppress("TooManyFunctions")
class ShopDetailsAndroidView : AndroidView<ShopDetailsPresenter>() {

    /**
     * Views are looked up in root on first access and cached, so they must not be touched before
     * the layout exists.
     */
    private val imagesRecyclerView by lazy {
        root.findViewById<RecyclerView>(R_2.id.images)
    }
    private val imagesAdapter by lazy {
        ProductImagesAdapter()
    }
    private val titleLabel by lazy {
        root.findViewById<TextView>(R_2.id.title)
    }
    private val descriptionLabel by lazy {
        root.findViewById<TextView>(R_2.id.description)
    }
    private val dateBadge by lazy {
        root.findViewById<StatusTextView>(R_2.id.date)
    }
    private val hitBadge by lazy {
        root.findViewById<StatusTextView>(R_2.id.hit)
    }
    private val countLabel by lazy {
        root.findViewById<TextView>(R_2.id.count)
    }
    private val priceLabel by lazy {
        root.findViewById<TextView>(R_2.id.price)
    }

    private val skuTitleLabel by lazy {
        root.findViewById<TextView>(R_2.id.sku_title)
    }
    private val skuLabel by lazy {
        root.findViewById<TextView>(R_2.id.sku)
    }

    private val buttonContainer by lazy {
        root.findViewById<View>(R_2.id.button_container)
    }
    private val cartButton by lazy {
        root.findViewById<ElberexButtonView>(R_2.id.cart)
    }
    private val addToCartButton by lazy {
        root.findViewById<View>(R_2.id.add_to_cart)
    }
    private val statusBar by lazy {
        root.findViewById<StoreStatusView>(R_2.id.status)
    }
    /**
     * These stay null until prepareMenu runs, so every use goes through a safe call and is skipped
     * while null.
     */
    private var favoriteMenuItem: MenuItem? = null
    private var cartMenuItem: MenuItem? = null

    /**
     * Holds a pending cart badge update. applyCartIcon runs it once a cart menu item exists and
     * then clears it.
     */
    private var cartIconCallback: ((menuItem: MenuItem) -> Unit)? = null

    /**
     * Fetched once when the view is constructed, unlike the lazily found views.
     */
    private val hapticsService = BaseApp
        .getApplication()
        .assembly
        .getInstance(HapticsService::class.java)

    override fun bindView(view: View) {
        imagesRecyclerView.adapter = imagesAdapter
        imagesRecyclerView.addItemDecoration(SliderItemDecorator(context))
        // The snap helper makes each swipe settle on exactly one image, like a pager.
        PagerSnapHelper().attachToRecyclerView(imagesRecyclerView)

        cartButton.setOnClickListener {
            presenter.onInCartClick()
        }
        addToCartButton.setOnClickListener {
            presenter.onAddToCartClick()
        }
        statusBar.setOnOrdersClickListener {
            presenter.onOrdersClick()
        }
    }

    override fun hided() {
        super.hided()
        // Dropping the cart item makes a count set while hidden stay pending until the next
        // prepareMenu captures the new item.
        cartMenuItem = null
    }

    override fun getMenuResourceId(): Int = R_2.menu.menu_product_details

    override fun getLayoutId(): Int = R_2.layout.screen_shop_details

    override fun prepareMenu(menu: Menu) {
        // The old item's icon is read before the reference is replaced, so an active or inactive
        // favorite state set earlier survives menu recreation.
        val currentIcon = favoriteMenuItem?.icon

        favoriteMenuItem = menu.findItem(R_2.id.favorite)
        cartMenuItem = menu.findItem(R_2.id.cart)?.apply {
            // Clicks on the cart's action view are routed to onMenuItemSelected, so they reach the
            // same presenter callback as a plain menu selection.
            actionView?.setOnClickListener {
                onMenuItemSelected(this)
            }
        }

        if (currentIcon != null) {
            favoriteMenuItem?.icon = currentIcon
        }

        // Applies any badge count that was set before this menu item existed.
        applyCartIcon()

        super.prepareMenu(menu)
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == R_2.id.favorite) {
            presenter.onFavoriteClick()
            // Haptic feedback is triggered only for the favorite toggle.
            hapticsService.trigger(root)
        } else if (menuItem.itemId == R_2.id.cart) {
            presenter.onCartClick()
        }
        return super.onMenuItemSelected(menuItem)
    }

    override fun setTitle(title: String?) {
        super.setTitle(title)
        // The title goes to the base view and is also shown in the screen's own title label.
        titleLabel.text = title
    }

    fun setImages(items: List<ComponentData>) {
        imagesAdapter.setItems(items)
    }

    fun setDescription(description: String) {
        descriptionLabel.toMarkDown(description)
    }

    fun setPrice(value: String) {
        priceLabel.text = value
    }

    fun showCount(count: String) {
        countLabel.isVisible = true
        countLabel.text = count
    }

    fun hideCount() {
        countLabel.isVisible = false
    }

    /**
     * Hides the purchase buttons and reuses the count label to show the not-available text.
     */
    fun showOutOfStock() {
        buttonContainer.isVisible = false
        showCount(context.string(R_2.string.giftstore_not_available_text))
    }

    fun hideAvailableDate() {
        dateBadge.isVisible = false
    }

    fun showAvailableDate(value: String) {
        dateBadge.isVisible = true
        dateBadge.text = value
    }

    fun showHit() {
        hitBadge.isVisible = true
    }

    fun hideHit() {
        hitBadge.isVisible = false
    }

    fun showGoCartButton(inCartCount: Int) {
        addToCartButton.isVisible = true
        // With items already in the cart, the add button appears and cartButton shows the
        // go-to-cart text formatted with inCartCount, for example 2.
        cartButton.text = context.string(R_2.string.giftstore_go_to_cart_button_text, inCartCount)
    }

    fun showAddToCartButton() {
        // With nothing in the cart, only cartButton is visible, labelled with the add-to-cart
        // text.
        addToCartButton.isVisible = false
        cartButton.text = context.string(R_2.string.giftstore_add_to_cart_button_text)
    }

    fun showFavoriteAddedMessage() {
        FavoriteAddedSnackBar(root)
    }

    fun showFavoriteRemovedMessage() {
        FavoriteRemovedSnackBar(root)
    }

    fun setIsFavoriteActive() {
        // If prepareMenu has not run yet the icon is not set, and the first prepareMenu has no
        // earlier icon to carry over.
        favoriteMenuItem?.setIcon(tint(R_2.drawable.ic_bookmark_active, R_2.color.favoriteActive))
    }

    fun setIsFavoriteInactive() {
        favoriteMenuItem?.setIcon(tint(R_2.drawable.ic_bookmark, R_2.color.navBarElement))
    }

    fun setCartCount(count: Int) {
        // The update is stored rather than applied directly, so a count that arrives before the
        // menu exists is kept. Only the latest count survives, for example setting 3 and then 5
        // before the menu exists shows 5.
        cartIconCallback = {
            it.actionView?.findViewById<CounterBadge>(R_2.id.badge)?.setCount(count)
        }
        applyCartIcon()
    }

    fun setUserPoints(value: Int) {
        statusBar.setUserPoints(value)
    }

    fun showNewOrderBadge() {
        statusBar.setOrdersBadgeVisible(true)
    }

    fun hideNewOrderBadge() {
        statusBar.setOrdersBadgeVisible(false)
    }

    private fun applyCartIcon() {
        // The callback runs only when both the cart item and a pending callback exist. It is then
        // cleared, so each setCartCount applies at most once.
        cartMenuItem?.let {
            cartIconCallback?.let { callback ->
                callback.invoke(it)
                cartIconCallback = null
            }
        }
    }

    fun showError(t: Throwable) {
        if (t is CodeException) {
            // Code 7001 shows the not-available text, 7002 the not-enough text and 7003 the
            // not-enough-points text. Other codes show nothing.
            when (t.code) {
                7001 -> R_2.string.giftstore_not_available_text
                7002 -> R_2.string.giftstore_not_enough_text
                7003 -> R_2.string.giftstore_not_enough_points_text
                else -> null
            }?.let { errorText ->
                Notifier.notify(root, errorText, Notifier.Length.LONG)
            }
        } else {
            // Any throwable that is not a CodeException is reported as a missing internet
            // connection.
            showNetworkError()
        }
    }

    fun showNetworkError() {
        Notifier.notify(root, R_2.string.common_no_internet_error_text, Notifier.Length.LONG)
    }

    fun showSkuValue(title: String) {
        skuLabel.text = title
        // The value and its title label are shown together, and hideSkuValue hides both.
        skuTitleLabel.isVisible = true
        skuLabel.isVisible = true
    }

    fun hideSkuValue() {
        skuTitleLabel.isVisible = false
        skuLabel.isVisible = false
    }
}
