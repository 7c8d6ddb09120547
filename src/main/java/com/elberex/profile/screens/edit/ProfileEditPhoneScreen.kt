package com.elberex.profile.screens.edit

import com.elberex.core.screens.BaseRouter
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import javax.inject.Inject

/**
 * The profile's change-password screen (the router opens it as startEditPasswordScreen).
 */
class ProfileEditPhoneScreen @Inject constructor(
    presenter: EditPasswordPresenter,
    view: EditPasswordAndroidView,
    interactor: EditPasswordInteractor
) : Screen<BaseRouter, EditPasswordPresenter, EditPasswordAndroidView, EditPasswordInteractor, ScreenArguments>(presenter, view, interactor)
