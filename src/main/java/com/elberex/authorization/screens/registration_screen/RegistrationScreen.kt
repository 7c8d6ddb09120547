package com.elberex.authorization.screens.registration_screen

import com.elberex.authorization.AuthRouter
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import javax.inject.Inject

/** Self-registration by login. */
class RegistrationScreen @Inject constructor(
    presenter: RegistrationPresenter,
    view: RegistrationView,
    interactor: RegistrationInteractor
) : Screen<AuthRouter, RegistrationPresenter, RegistrationView, RegistrationInteractor, ScreenArguments>(presenter, view, interactor)
