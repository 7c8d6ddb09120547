package com.elberex.gift_store.screens.cart

import com.elberex.gift_store.GiftStoreRouter
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments

/**
 * The user's cart.
 */
class CartScreen : Screen<GiftStoreRouter, CartPresenter, CartAndroidView, CartInteractor, ScreenArguments>(
    CartPresenter(),
    CartAndroidView(),
    CartInteractor()
)
