package com.elberex.authorization.screens.verification.password

import com.elberex.authorization.AuthRouter
import com.elberex.screens.Screen
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions
import javax.inject.Inject

/** Setting a password as one of the steps after sign-in. */
@ScreenOptions(hasActionBar = OptionValue.DISABLED)
class PasswordScreen @Inject constructor(
    presenter: PasswordPresenter,
    view: PasswordView,
    interactor: PasswordInteractor
) : Screen<AuthRouter, PasswordPresenter, PasswordView, PasswordInteractor, PasswordArguments>(presenter, view, interactor)
