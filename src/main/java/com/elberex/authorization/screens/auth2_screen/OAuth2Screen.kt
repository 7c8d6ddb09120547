package com.elberex.authorization.screens.auth2_screen

import com.elberex.authorization.AuthRouter
import com.elberex.screens.Screen
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/** The corporate sign-in page in a WebView, shown inside [OAuth2WrapperScreen]. */
internal class OAuth2Screen @Inject constructor(
    presenter: OAuth2Presenter,
    view: OAuth2AndroidView,
    interactor: Interactor
) : Screen<AuthRouter, OAuth2Presenter, OAuth2AndroidView, Interactor, OAuth2Arguments>(presenter, view, interactor)
