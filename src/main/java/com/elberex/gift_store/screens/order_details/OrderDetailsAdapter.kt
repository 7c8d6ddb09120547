/*
 * Creates the holders for the order details list; every row is inflated from the shop cart item
 * layout and bound by CartComponentHolder.
 */
package com.elberex.gift_store.screens.order_details

import android.view.ViewGroup
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.gift_store.R_2
import com.elberex.gift_store.screens.cart.CartComponentHolder
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

class OrderDetailsAdapter : ComponentAdapter() {

    /**
     * The type argument is ignored, so each component gets the same holder and layout whatever its
     * kind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, type: Int, presenter: Presenter<*, *, *, *>): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> {
        val view = inflateView(parent, R_2.layout.item_shop_cart_holder)
        // The holder is built with null as its second argument.
        return CartComponentHolder(view, null)
    }

}
