/*
 * Acts as a function object that looks up UserStorage in the application's assembly on every call.
 */
package com.elberex.core.services.configuration.listeners

import com.elberex.core.app.BaseApp
import com.elberex.core.data.user.UserStorage

internal object UserStorageProvider : () -> UserStorage {
    override fun invoke(): UserStorage =
        BaseApp.getApplication().assembly.getInstance(UserStorage::class.java)
}
