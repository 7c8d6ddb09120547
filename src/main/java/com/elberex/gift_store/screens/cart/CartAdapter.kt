/*
 * Adapts cart component data to a list, inflating one cart row holder per item and passing row
 * clicks to the listener given in the constructor. Stable ids are taken from each item's
 * IdComponent.
 */
package com.elberex.gift_store.screens.cart

import android.view.ViewGroup

import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.gift_store.R
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

class CartAdapter(private val listener: OnComponentClickListener) : ComponentAdapter() {

    init {
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        // Items without an IdComponent all get id 0, so they share one stable id.
        return (items[position].data[IdComponent::class.java] as? IdComponent)?.id?.toLong()
                ?: 0L
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int, presenter: Presenter<*, *, *, *>?): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> {
        return CartComponentHolder(view = inflateView(parent, R.layout.item_shop_cart_holder), clickListener = listener)
    }

    fun getAdapterItems(): List<ComponentData> = items

}
