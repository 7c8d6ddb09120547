/*
 * Binds a header row of the orders list, showing a MetaDto's total order count as a pluralised
 * line of text.
 */
package com.elberex.gift_store.screens.orders.holders

import android.view.View
import android.widget.TextView
import com.elberex.core.quantityString
import com.elberex.gift_store.R_2
import com.elberex.gift_store.data.dtos.MetaDto
import com.elberex.gift_store.screens.orders.OrdersPresenter
import com.elberex.screens.android.screen.list.ScreenViewHolder

internal class CategoryViewHolder(
    itemView : View,
    presenter: OrdersPresenter
) : ScreenViewHolder<Any, OrdersPresenter>(itemView, presenter) {

    private val categoryName : TextView by lazy { itemView.findViewById<TextView>(R_2.id.category_name) }

    /**
     * Any item other than a MetaDto throws ClassCastException; totalCount both picks the plural
     * form and fills the format.
     */
    override fun refreshState(actualData: Any): Unit = with(actualData as MetaDto) {
        val plural = quantityString(R_2.plurals.giftstore_order_plural_text, totalCount, totalCount)
        categoryName.text = plural
    }
}
