package com.elberex.authorization.screens.login.login_sms.sms_screen

import com.elberex.authorization.AuthRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/** SMS sign-in, second step: the code sent to the phone. */
class SmsLoginScreen @Inject constructor(
    presenter: SmsLoginPresenter,
    view: SmsLoginView,
    interactor: SmsLoginInteractor
) : Screen<AuthRouter, SmsLoginPresenter, SmsLoginView, SmsLoginInteractor, SmsLoginArguments>(presenter, view, interactor)
