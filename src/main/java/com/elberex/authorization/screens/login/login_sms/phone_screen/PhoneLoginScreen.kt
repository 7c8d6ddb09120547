package com.elberex.authorization.screens.login.login_sms.phone_screen

import com.elberex.authorization.AuthRouter
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions
import javax.inject.Inject

/** SMS sign-in, first step: the phone number. */
@ScreenOptions(hasActionBar = OptionValue.DISABLED)
class PhoneLoginScreen @Inject constructor(
    presenter: PhoneLoginPresenter,
    view: PhoneLoginView,
    interactor: PhoneLoginInteractor
) : Screen<AuthRouter, PhoneLoginPresenter, PhoneLoginView, PhoneLoginInteractor, ScreenArguments>(presenter, view, interactor)
