/*
 * Gives the presenter a function that looks up the AppEventBus in the application assembly.
 */
package com.elberex.gift_store.screens.order_details

import com.elberex.core.app.BaseApp
import com.elberex.core.events.AppEventBus

val OrderDetailsPresenterAppEventBusProvider: () -> AppEventBus = {
    BaseApp.getApplication().assembly.getInstance(AppEventBus::class.java)
}
