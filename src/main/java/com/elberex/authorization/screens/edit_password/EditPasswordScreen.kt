package com.elberex.authorization.screens.edit_password

import com.elberex.authorization.AuthRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/** Setting a new password at the end of password recovery. */
class EditPasswordScreen @Inject constructor(
    presenter: EditPasswordPresenter,
    view: EditPasswordAndroidView,
    interactor: EditPasswordInteractor
) : Screen<AuthRouter, EditPasswordPresenter, EditPasswordAndroidView, EditPasswordInteractor, EditPasswordArguments>(presenter, view, interactor)
