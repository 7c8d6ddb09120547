/*
 * Gives the presenter a function that looks up UserStorage in the application assembly.
 */
package com.elberex.gift_store.screens.order_details

import com.elberex.core.app.BaseApp
import com.elberex.core.data.user.UserStorage

val OrderDetailsPresenterUserStorageProvider: () -> UserStorage = {
    BaseApp.getApplication().assembly.getInstance(UserStorage::class.java)
}
