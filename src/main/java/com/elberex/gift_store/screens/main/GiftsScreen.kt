package com.elberex.gift_store.screens.main

import com.elberex.gift_store.GiftStoreRouter
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments

/**
 * The store's home: its gifts.
 */
class GiftsScreen : Screen<GiftStoreRouter, ShopMainPresenter, ShopMainAndroidView, ShopMainInteractor, ScreenArguments>(
    ShopMainPresenter(),
    ShopMainAndroidView(),
    ShopMainInteractor()
)
