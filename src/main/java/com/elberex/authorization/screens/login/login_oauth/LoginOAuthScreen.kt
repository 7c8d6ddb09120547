package com.elberex.authorization.screens.login.login_oauth

import com.elberex.authorization.AuthRouter
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions
import javax.inject.Inject

/** The list of the company's corporate sign-in services. */
@ScreenOptions(hasActionBar = OptionValue.DISABLED)
internal class LoginOAuthScreen @Inject constructor(
    presenter: LoginOAuthPresenter,
    view: LoginOAuthView,
    interactor: LoginOAuthInteractor
) : Screen<AuthRouter, LoginOAuthPresenter, LoginOAuthView, LoginOAuthInteractor, ScreenArguments>(presenter, view, interactor)
