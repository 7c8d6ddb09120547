package com.elberex.authorization.screens.login.login_pass

import com.elberex.authorization.AuthRouter
import com.elberex.screens.Screen
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions
import javax.inject.Inject

/** Sign-in with login and password. */
@ScreenOptions(hasActionBar = OptionValue.DISABLED)
class LoginPassScreen @Inject constructor(
    presenter: LoginPassPresenter,
    view: LoginPassView,
    interactor: LoginPassInteractor
) : Screen<AuthRouter, LoginPassPresenter, LoginPassView, LoginPassInteractor, LoginScreenArguments>(presenter, view, interactor)
