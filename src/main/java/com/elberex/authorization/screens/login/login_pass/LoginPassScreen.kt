package com.elberex.authorization.screens.login.login_pass

import com.elberex.authorization.AuthRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/** Sign-in with login and password. */
class LoginPassScreen @Inject constructor(
    presenter: LoginPassPresenter,
    view: LoginPassView,
    interactor: LoginPassInteractor
) : Screen<AuthRouter, LoginPassPresenter, LoginPassView, LoginPassInteractor, LoginScreenArguments>(presenter, view, interactor)
