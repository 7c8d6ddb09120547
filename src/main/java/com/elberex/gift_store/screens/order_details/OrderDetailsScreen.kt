package com.elberex.gift_store.screens.order_details

import com.elberex.gift_store.GiftStoreRouter
import com.elberex.screens.Screen

/**
 * An order with its gifts.
 */
class OrderDetailsScreen : Screen<GiftStoreRouter, OrderDetailsPresenter, OrderDetailsView, OrderDetailsInteractor, OrderDetailsArgument>(
    OrderDetailsPresenter(),
    OrderDetailsView(),
    OrderDetailsInteractor()
)
