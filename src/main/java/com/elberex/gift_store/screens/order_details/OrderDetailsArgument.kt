package com.elberex.gift_store.screens.order_details

import com.elberex.screens.ScreenArguments

/**
 * The order to show.
 */
class OrderDetailsArgument(val orderId: Int) : ScreenArguments
