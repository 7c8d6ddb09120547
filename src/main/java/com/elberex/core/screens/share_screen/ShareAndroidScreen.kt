package com.elberex.core.screens.share_screen

import com.elberex.screens.Screen
import com.elberex.screens.routing.RouterWrapper
import javax.inject.Inject

/**
 * The bottom sheet that sends, prints or saves a downloaded document.
 */
class ShareAndroidScreen @Inject constructor(
    presenter: SharePresenter,
    view: ShareAndroidView,
    interactor: ShareInteractor
) : Screen<RouterWrapper, SharePresenter, ShareAndroidView, ShareInteractor, ShareArguments>(presenter, view, interactor)
