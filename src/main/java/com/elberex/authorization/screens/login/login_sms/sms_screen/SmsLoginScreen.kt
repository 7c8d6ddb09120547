package com.elberex.authorization.screens.login.login_sms.sms_screen

import com.elberex.authorization.AuthRouter
import com.elberex.screens.Screen
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions
import javax.inject.Inject

/** SMS sign-in, second step: the code sent to the phone. */
@ScreenOptions(hasActionBar = OptionValue.DISABLED)
class SmsLoginScreen @Inject constructor(
    presenter: SmsLoginPresenter,
    view: SmsLoginView,
    interactor: SmsLoginInteractor
) : Screen<AuthRouter, SmsLoginPresenter, SmsLoginView, SmsLoginInteractor, SmsLoginArguments>(presenter, view, interactor) {

    /**
     * The interactor has the resend delay of the code just sent before the screen's rows are first
     * built: they are built in the background as soon as the presenter's view is created.
     */
    override fun setArguments(arguments: SmsLoginArguments?) {
        super.setArguments(arguments)
        arguments?.let { interactor.setStartResendTime(it.resendTime) }
    }
}
