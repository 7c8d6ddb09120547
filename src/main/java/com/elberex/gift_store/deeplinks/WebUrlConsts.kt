package com.elberex.gift_store.deeplinks

import com.elberex.core.parser.BaseWebUrlConsts

/**
 * Segments of the store's internal links: `shop/{module}/store/{id}` for a gift,
 * `shop/{module}/orders/{id}` for an order.
 */
object WebUrlConsts : BaseWebUrlConsts() {
    const val SEGMENT_STORE = "store"
    const val SEGMENT_ORDERS = "orders"

    enum class Action(val segment: String) {
        STORE(SEGMENT_STORE),
        ORDERS(SEGMENT_ORDERS);

        companion object {
            fun of(segment: String?): Action? = values().firstOrNull { it.segment == segment }
        }
    }
}
