package com.elberex.profile.screens.downloads

import com.elberex.profile.ProfileAndroidRouter
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import javax.inject.Inject

/** The downloads of the profile: downloaded and queued content, with its size on the device. */
class DownloadsAndroidScreen @Inject constructor(
    presenter: DownloadsPresenter,
    view: DownloadsAndroidView,
    interactor: DownloadsInteractor
) : Screen<ProfileAndroidRouter, DownloadsPresenter, DownloadsAndroidView, DownloadsInteractor, ScreenArguments>(presenter, view, interactor)
