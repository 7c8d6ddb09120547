package com.elberex.gift_store.screens.orders_empty

import com.elberex.gift_store.GiftStoreRouter
import com.elberex.screens.ScreenArguments
import com.elberex.screens.types.base.interactor.Interactor
import com.elberex.screens.types.base.presenter.Presenter

/**
 * No orders yet: the only way is back to the store.
 */
class OrdersEmptyPresenter : Presenter<GiftStoreRouter, OrdersEmptyView, Interactor, ScreenArguments>() {
    fun startMainScreen() {
        router.goBackToCommonHome()
    }
}
