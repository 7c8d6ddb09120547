/*
 * Binds one order row of the orders list: a status colour and label, the order number with its
 * formatted creation date, and the price as a pluralised points count. A tap sets the order's
 * isNew to 0, hands the order to the presenter for its details, then redraws the row from the same
 * object. Views are looked up lazily once per holder and reused as the row is recycled.
 */
package com.elberex.gift_store.screens.orders.holders

import android.view.View
import android.widget.TextView
import com.elberex.core.quantityString
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.string
import com.elberex.gift_store.R_2
import com.elberex.gift_store.data.dtos.OrdersDto
import com.elberex.gift_store.screens.orders.OrdersPresenter
import com.elberex.screens.android.screen.list.ScreenViewHolder

internal class OrdersViewHolder(
    itemView : View,
    presenter: OrdersPresenter,
    private var timeHandler: ElberexTimeHandler
) : ScreenViewHolder<Any, OrdersPresenter>(itemView, presenter) {

    private val statusColor : View by lazy { itemView.findViewById<View>(R_2.id.status_color) }
    private val statusText : TextView by lazy { itemView.findViewById<TextView>(R_2.id.status_text) }
    private val orderText : TextView by lazy { itemView.findViewById<TextView>(R_2.id.order_text) }
    private val userPoints : TextView by lazy { itemView.findViewById<TextView>(R_2.id.user_points) }

    /**
     * The listener reads actualData when the row is tapped, so it acts on whatever order is bound
     * at that moment, not the one bound when the holder was built.
     */
    init {
        itemView.setOnClickListener {
            (actualData as OrdersDto).apply {
                // isNew is cleared before the presenter call, so onOrderDetails already receives
                // the order with isNew as 0.
                isNew = 0
                presenter.onOrderDetails(this)
                refreshState(this)
            }
        }
    }

    override fun refreshState(actualData: Any) {
        (actualData as OrdersDto).apply {
            // Statuses without a branch, such as 4, clear the colour and text left from a
            // recycled row.
            when (status) {
                0 -> {
                    statusColor.setBackgroundResource(R_2.drawable.color_status_in_progress)
                    statusText.text = string(R_2.string.giftstore_new_status_text)
                }
                1 -> {
                    statusColor.setBackgroundResource(R_2.drawable.color_status_in_progress)
                    statusText.text = string(R_2.string.giftstore_in_process_status_text)
                }
                2 -> {
                    statusColor.setBackgroundResource(R_2.drawable.color_status_cancel)
                    statusText.text = string(R_2.string.giftstore_done_status_text)
                }
                3 -> {
                    statusColor.setBackgroundResource(R_2.drawable.color_status_cancel)
                    statusText.text = string(R_2.string.giftstore_canceled_status_text)
                }
                5 -> {
                    statusColor.setBackgroundResource(R_2.drawable.color_status_in_progress)
                    statusText.text = string(R_2.string.giftstore_in_delivery_status_text)
                }
                6 -> {
                    statusColor.setBackgroundResource(R_2.drawable.color_status_wrong)
                    statusText.text = string(R_2.string.giftstore_not_received_status_text)
                }
                else -> {
                    statusColor.setBackgroundResource(0)
                    statusText.text = ""
                }
            }

            // This runs after the status branch, so a changed order swaps its status colour for
            // the new-status background while keeping its status label; for example, status 3 with
            // isChanged shows the cancelled text on the new colour.
            if (isChanged)
                statusColor.setBackgroundResource(R_2.drawable.color_status_new)

            // The time handler formats createdAt, and the id and formatted date fill the string's
            // two arguments in that order.
            orderText.text = string(R_2.string.giftstore_n_dated_n_text, id, timeHandler.getFormattedDate(createdAt))
            userPoints.text = quantityString(R_2.plurals.common_point_number_text, totalPrice, totalPrice)
        }
    }
}
