package com.elberex.gift_store.screens.orders

import com.elberex.gift_store.GiftStoreRouter
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import javax.inject.Inject

/**
 * The user's orders.
 */
class OrdersScreen @Inject constructor(
    presenter: OrdersPresenter,
    view: OrdersView,
    interactor: OrdersInteractor
) : Screen<GiftStoreRouter, OrdersPresenter, OrdersView, OrdersInteractor, ScreenArguments>(presenter, view, interactor)
