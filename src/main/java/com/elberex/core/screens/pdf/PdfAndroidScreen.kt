package com.elberex.core.screens.pdf

import com.elberex.core.screens.BaseRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/**
 * The shared PDF viewer.
 */
class PdfAndroidScreen @Inject constructor(
    presenter: PdfPresenter,
    view: PdfAndroidView,
    interactor: PdfInteractor
) : Screen<BaseRouter, PdfPresenter, PdfAndroidView, PdfInteractor, PdfArguments>(presenter, view, interactor)
