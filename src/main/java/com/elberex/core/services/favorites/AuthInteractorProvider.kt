/*
 * Acts as a function object that looks up AuthInteractor in the application's assembly on every
 * call.
 */
package com.elberex.core.services.favorites

import com.elberex.core.app.BaseApp
import com.elberex.core.services.auth.AuthInteractor

internal object AuthInteractorProvider : () -> AuthInteractor {
    override fun invoke(): AuthInteractor =
            BaseApp.getApplication().assembly.getInstance(AuthInteractor::class.java)
}
