package com.elberex.gift_store.screens.details

import com.elberex.gift_store.GiftStoreRouter
import com.elberex.screens.Screen

/**
 * A gift of the store.
 */
class ProductDetailsScreen : Screen<GiftStoreRouter, ShopDetailsPresenter, ShopDetailsAndroidView, ShopDetailsInteractor, ShopDetailsArguments>(
    ShopDetailsPresenter(),
    ShopDetailsAndroidView(),
    ShopDetailsInteractor()
)
