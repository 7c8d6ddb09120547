package com.elberex.profile.screens.profile_settings

import com.elberex.profile.ProfileAndroidRouter
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import javax.inject.Inject

/** The profile's settings: avatar, password, languages, notifications, fingerprint, vibration, downloads. */
class ProfileSettingsScreen @Inject constructor(
    presenter: ProfileSettingsPresenter,
    view: ProfileSettingsView,
    interactor: ProfileSettingsInteractor
) : Screen<ProfileAndroidRouter, ProfileSettingsPresenter, ProfileSettingsView, ProfileSettingsInteractor, ScreenArguments>(presenter, view, interactor)
