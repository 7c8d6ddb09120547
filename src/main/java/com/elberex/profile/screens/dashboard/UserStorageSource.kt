/*
 * Supplies the UserStorage by looking it up in the application assembly on every call.
 */
package com.elberex.profile.screens.dashboard

import com.elberex.core.app.BaseApp
import com.elberex.core.data.user.UserStorage

val userStorageSource: () -> UserStorage = {
    BaseApp.getApplication()
        .assembly
        .getInstance(UserStorage::class.java)
}
