package com.elberex.core.screens.presentation.scorm

import com.elberex.screens.Screen
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions
import com.elberex.screens.routing.RouterWrapper
import javax.inject.Inject

/**
 * The SCORM player. While [waitForFinish] is set, leaving the screen waits for the package to
 * report that it has saved its progress.
 */
@ScreenOptions(hasActionBar = OptionValue.DISABLED)
open class ScormScreen @Inject constructor(
    presenter: ScormPresenter,
    view: ScormAndroidView,
    interactor: ScormInteractor
) : Screen<RouterWrapper, ScormPresenter, ScormAndroidView, ScormInteractor, ScormArguments>(presenter, view, interactor) {

    @Volatile
    var waitForFinish: Boolean = false

    /** While [waitForFinish] is set, back is the presenter's: it leaves once the package has saved. */
    override fun onBackPressed(): Boolean {
        if (!waitForFinish) return false
        presenter.onBackPressed()
        return true
    }

    override fun setArguments(arguments: ScormArguments?) {
        super.setArguments(arguments)
        interactor?.arguments = arguments
    }
}
