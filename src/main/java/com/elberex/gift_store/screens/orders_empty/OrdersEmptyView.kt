/*
 * Shows the screen for an empty orders list, titled with the orders label, whose one button asks
 * the presenter to open the main screen.
 */
package com.elberex.gift_store.screens.orders_empty

import android.view.View
import com.elberex.gift_store.R_2
import com.elberex.screens.android.screen.base.AndroidView

class OrdersEmptyView :
    AndroidView<OrdersEmptyPresenter>() {

    override fun getTitle(): String =
        context.getString(R_2.string.giftstore_orders_text)

    override fun getLayoutId(): Int =
        R_2.layout.screen_orders_empty

    override fun bindView(view: View) {
        val button = view.findViewById<View>(R_2.id.empty_button)
        button.setOnClickListener { presenter.startMainScreen() }
    }

}
