package com.elberex.authorization.screens.verification.password

import com.elberex.authorization.AuthRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/** Setting a password as one of the steps after sign-in. */
class PasswordScreen @Inject constructor(
    presenter: PasswordPresenter,
    view: PasswordView,
    interactor: PasswordInteractor
) : Screen<AuthRouter, PasswordPresenter, PasswordView, PasswordInteractor, PasswordArguments>(presenter, view, interactor)
