package com.elberex.authorization.screens.login.multiple_login

import com.elberex.authorization.AuthRouter
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions
import javax.inject.Inject

/** The choice of sign-in method when the company offers several. */
@ScreenOptions(hasActionBar = OptionValue.DISABLED)
class MultipleLoginScreen @Inject constructor(
    presenter: MultiplePresenter,
    view: MultipleLoginView,
    interactor: MultipleLoginInteractor
) : Screen<AuthRouter, MultiplePresenter, MultipleLoginView, MultipleLoginInteractor, ScreenArguments>(presenter, view, interactor)
