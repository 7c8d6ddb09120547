package com.elberex.profile.screens.edit

import com.elberex.core.screens.BaseRouter
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions
import javax.inject.Inject

/**
 * The profile's change-password screen (the router opens it as startEditPasswordScreen).
 */
@ScreenOptions(hasActionBar = OptionValue.DISABLED)
class ProfileEditPhoneScreen @Inject constructor(
    presenter: EditPasswordPresenter,
    view: EditPasswordAndroidView,
    interactor: EditPasswordInteractor
) : Screen<BaseRouter, EditPasswordPresenter, EditPasswordAndroidView, EditPasswordInteractor, ScreenArguments>(presenter, view, interactor)
