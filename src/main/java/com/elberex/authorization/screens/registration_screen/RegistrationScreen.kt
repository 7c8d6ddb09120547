package com.elberex.authorization.screens.registration_screen

import com.elberex.authorization.AuthRouter
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions
import javax.inject.Inject

/** Self-registration by login. */
@ScreenOptions(hasActionBar = OptionValue.DISABLED)
class RegistrationScreen @Inject constructor(
    presenter: RegistrationPresenter,
    view: RegistrationView,
    interactor: RegistrationInteractor
) : Screen<AuthRouter, RegistrationPresenter, RegistrationView, RegistrationInteractor, ScreenArguments>(presenter, view, interactor)
