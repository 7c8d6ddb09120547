/*
 * Acts as a function object that looks up AuthStorage in the application's assembly on every call.
 */
package com.elberex.core.services.favorites

import com.elberex.core.app.BaseApp
import com.elberex.core.services.auth.AuthStorage

internal object AuthStorageProvider : () -> AuthStorage {
    override fun invoke(): AuthStorage =
        BaseApp.getApplication().assembly.getInstance(AuthStorage::class.java)
}
