package com.elberex.testing

import com.elberex.core.app.BaseApp
import com.elberex.core.services.auth.AuthStorage

/** The app signed in as the stand-in's first account (anna): her tokens in the app's storage, as a sign-in leaves them. */
fun signInAsAnna(app: BaseApp) {
    app.provide<AuthStorage>().apply {
        accessToken = "access-anna"
        refreshToken = "refresh-anna"
    }
}
