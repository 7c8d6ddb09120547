/*
 * Backs the orders list with one flat list whose entry 0 is the response meta and whose other
 * entries are orders. set rebuilds that header with the first page, while add appends only the
 * orders of later pages, so the header stays at index 0.
 */
package com.elberex.gift_store.screens.orders

import android.view.View
import android.view.ViewGroup

import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.gift_store.R_2
import com.elberex.gift_store.data.dtos.OrdersResponse
import com.elberex.gift_store.screens.orders.holders.CategoryViewHolder
import com.elberex.gift_store.screens.orders.holders.OrdersViewHolder
import com.elberex.screens.android.screen.list.ListAdapter
import com.elberex.screens.android.screen.list.ScreenViewHolder

class OrdersAdapter(presenter: OrdersPresenter, private var timeHandler: ElberexTimeHandler) :
        ListAdapter<OrdersPresenter, Any, ScreenViewHolder<Any, OrdersPresenter>>(presenter) {

    private val data: ArrayList<Any> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, type: Int, presenter: OrdersPresenter): ScreenViewHolder<Any, OrdersPresenter> {
        return when (type) {
            // Only type 0 is matched here; because the view type equals the position, every other
            // position falls through to the order holder.
            0 -> CategoryViewHolder(inflateView(parent, R_2.layout.item_category_holder), presenter)
            else -> OrdersViewHolder(inflateView(parent, R_2.layout.item_order), presenter, timeHandler)
        }
    }

    override fun getItem(position: Int) = data[position]

    override fun getItemCount() = data.size

    // Position 0 holds the meta header, every other position is an order
    override fun getItemViewType(position: Int) = position

    fun set(data: OrdersResponse){
        this.data.clear()
        this.data.add(data.meta)
        this.data.addAll(data.orders)
        notifyDataSetChanged()
    }

    /**
     * The inserted range starts at the old size: with the meta plus 10 orders held, a page of 10
     * is announced at positions 11 through 20.
     */
    fun add(data: OrdersResponse){
        val countItems = this.data.size
        this.data.addAll(data.orders)
        notifyItemRangeInserted(countItems, data.orders.size)
    }
}
