/*
 * Renders the gift store cart screen: a swipeable list of cart rows, a status bar with points and
 * an orders badge, an order button and a terms label. User actions go to the presenter, which
 * calls back the public show and set methods to update button text, badges, dialogs and snackbars.
 * The clear-cart menu item is shown only while the list has rows, driven by the empty and
 * not-empty callbacks. Views are looked up from root on first access.
 */
package com.elberex.gift_store.screens.cart

import android.text.SpannableStringBuilder
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import com.elberex.core.SnackBarAction
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.makeLink
import com.elberex.core.quantityString
import com.elberex.core.services.Notifier
import com.elberex.core.snackBar
import com.elberex.core.string
import com.elberex.core.view.ElberexButtonView
import com.elberex.gift_store.R
import com.elberex.gift_store.widgets.StoreStatusView
import com.elberex.screens.android.screen.list.AndroidListView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar

class CartAndroidView : AndroidListView<CartPresenter, CartAdapter>() {

    /**
     * The presenter is cast to a click listener, so it must implement OnComponentClickListener or
     * the cast throws when the adapter is created.
     */
    override fun createAdapter(): CartAdapter = CartAdapter(presenter as OnComponentClickListener)
    override fun getTitle(): String = context.getString(R.string.giftstore_cart_text)

    override fun getLayoutId(): Int = R.layout.screen_shop_cart

    override fun getEmptyViewLayoutId(): Int = R.layout.layout_cart_empty

    override fun isSwipeEnabled(): Boolean = true

    private val statusBar by lazy { root.findViewById<StoreStatusView>(R.id.status) }
    private val conditionsLabel by lazy { root.findViewById<TextView>(R.id.conditions) }
    private val cartButton by lazy { root.findViewById<ElberexButtonView>(R.id.cart) }
    private val buttonsLayout by lazy { root.findViewById<View>(R.id.button_container) }

    private var itemMessageSnackBar: Snackbar? = null
    private var clearMenuItem: MenuItem? = null

    override fun getMenuResourceId(): Int = R.menu.menu_cart

    override fun prepareMenu(menu: Menu?) {
        super.prepareMenu(menu)
        // Reads the old item's visibility before replacing it, so a visibility set earlier carries
        // over to the newly found item; before any menu exists the saved value is false.
        val visible = clearMenuItem?.isVisible ?: false
        clearMenuItem = menu?.findItem(R.id.action_clear)
        clearMenuItem?.isVisible = visible
    }

    override fun onMenuItemSelected(menuItem: MenuItem?): Boolean {
        if (menuItem?.itemId == R.id.action_clear) {
            presenter.onCartClearClick()
        }
        return super.onMenuItemSelected(menuItem)
    }

    override fun bindView(view: View) {
        super.bindView(view)
        statusBar.setOnOrdersClickListener { presenter.onOrdersClick() }
        cartButton.setOnClickListener {
            // Disabled at once to block repeated taps; in this class it is enabled again only by
            // setCartButtonEnabled.
            cartButton.isEnabled = false
            presenter.onCreateOrderClick(adapter.getAdapterItems())
        }
        conditionsLabel.setOnClickListener {
            presenter.onConditionsClick()
        }

        val conditionsText = context.string(R.string.giftstore_by_placing_order_i_agree_to_text)
        val conditionsTextLink = context.string(R.string.giftstore_with_terms_of_receiving_gifts_button)
        // Builds the label as plain agreement text, a line break, then the terms phrase styled as
        // a link; the click listener sits on the whole label, not just the link.
        conditionsLabel.text = SpannableStringBuilder(conditionsText).append("\n").append(conditionsTextLink.makeLink())
        view.findViewById<View>(R.id.empty_button).setOnClickListener { presenter.onGoToMainClick() }
    }

    override fun hided() {
        super.hided()
        itemMessageSnackBar?.dismiss()
    }

    override fun onEmpty() {
        super.onEmpty()
        // With no rows, both the order buttons and the clear menu item are hidden; onNotEmpty
        // reverses both.
        buttonsLayout.visibility = View.GONE
        hideCartClearButton()
    }

    override fun onNotEmpty() {
        super.onNotEmpty()
        buttonsLayout.visibility = View.VISIBLE
        showCartClearButton()
    }

    fun setItems(items: List<ComponentData>) {
        adapter.setItems(items)
    }

    fun showRemovedMessage(i: Int, count: Int) {
        // Kept so hided can dismiss it; the restore action is offered only when count is above
        // zero and hands i and count back to the presenter.
        itemMessageSnackBar = root.snackBar(
            message = root.resources.getString(R.string.giftstore_gift_deleted_text),
            action = if (count > 0) SnackBarAction(context.getString(R.string.giftstore_restore_button_text)) { presenter.onCancelRemove(i, count) } else null
        )
    }

    fun showOrderCreatedMessage() {
        // Not cancelable, so the only way out is the button that sends the user to the main screen
        // through the presenter.
        MaterialAlertDialogBuilder(context)
                .setTitle(R.string.giftstore_order_created_text)
                .setMessage(R.string.giftstore_get_item_from_manager_text)
                .setCancelable(false)
                .setPositiveButton(R.string.giftstore_return_to_store_text) { _, _ -> presenter.onGoToMainClick() }
                .show()
    }

    fun showNoMorePointsMessage() {
        MaterialAlertDialogBuilder(context)
                .setMessage(R.string.giftstore_not_enough_points_text)
                .setCancelable(false)
                .setPositiveButton(R.string.common_close_button) { dialogInterface, _ -> dialogInterface.dismiss() }
                .show()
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

    fun refreshItem(item: ComponentData) {
        adapter.notifyItemChanged(item)
    }

    fun setCartButtonEnabled(points: Long) {
        cartButton.isEnabled = true
        // points is passed both as the plural quantity, truncated to Int, and as the format
        // argument, so 3 picks the plural form for three with 3 inserted.
        cartButton.text = context.quantityString(R.plurals.giftstore_d_gifts_for_text, points.toInt(), points)
    }

    fun setCartButtonDisabled(points: Long) {
        cartButton.isEnabled = false
        // Same text call as above, but with the phrase for points still needed, and the button
        // stays disabled.
        cartButton.text = context.quantityString(R.plurals.giftstore_you_need_d_more_points_button, points.toInt(), points)
    }

    fun setCartButtonAvailableDisabled(points: Long) {
        cartButton.isEnabled = false
        cartButton.text = context.quantityString(R.plurals.giftstore_d_gifts_for_text, points.toInt(), points)
    }

    fun scrollToItem(position: Int) {
        // Positions outside the adapter range, such as -1 or itemCount, are ignored.
        if (position >= 0 && position < adapter.itemCount) {
            list.smoothScrollToPosition(position)
        }
    }

    fun hideContent() {
        refreshLayout?.visibility = View.GONE
        buttonsLayout.visibility = View.GONE
    }

    fun showContent() {
        refreshLayout?.visibility = View.VISIBLE
        buttonsLayout.visibility = View.VISIBLE
    }

    fun showNetworkError() {
        // Stops the pull-to-refresh spinner before the long notice, so a failed refresh does not
        // leave it spinning.
        refreshLayout?.isRefreshing = false
        Notifier.notify(root, R.string.common_internet_connect_error_alert_text, Notifier.Length.LONG)
    }

    /**
     * The negative button has no listener, so No only closes the dialog; function runs only on
     * Yes.
     */
    fun showCartClearDialog(function: () -> Unit) {
        MaterialAlertDialogBuilder(context)
                .setTitle(R.string.giftstore_clear_cart_confirmation_text)
                .setPositiveButton(R.string.common_yes_button) { _, _ -> function() }
                .setNegativeButton(R.string.common_no_button, null)
                .show()
    }

    fun showCartClearButton() {
        clearMenuItem?.isVisible = true
    }

    fun hideCartClearButton() {
        clearMenuItem?.isVisible = false
    }
}
