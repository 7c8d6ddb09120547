package com.elberex.info.screens.images

import com.elberex.info.InfoAndroidRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/**
 * An image of a material, full screen with zoom.
 */
class ImageAndroidScreen @Inject constructor(
    presenter: ImagePresenter,
    view: ImageFullScreenAndroidView,
    interactor: ImageInteractor
) : Screen<InfoAndroidRouter, ImagePresenter, ImageFullScreenAndroidView, ImageInteractor, ImageArguments>(presenter, view, interactor)
