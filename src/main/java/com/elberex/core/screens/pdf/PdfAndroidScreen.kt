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
) : Screen<BaseRouter, PdfPresenter, PdfAndroidView, PdfInteractor, PdfArguments>(presenter, view, interactor) {

    /** Back removes the copy fetched just for viewing; the screen then goes as usual. */
    override fun onBackPressed(): Boolean {
        presenter.onBackPressed()
        return false
    }
}
