package com.elberex.profile.screens.info

import com.elberex.core.screens.BaseRouter
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import javax.inject.Inject

/** The profile's info page: the user's personal data. */
class InfoScreen @Inject constructor(
    presenter: InfoPresenter,
    view: InfoAndroidView,
    interactor: InfoInteractor
) : Screen<BaseRouter, InfoPresenter, InfoAndroidView, InfoInteractor, ScreenArguments>(presenter, view, interactor)
