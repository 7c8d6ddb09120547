package com.elberex.attestation.screens.interviews.process

import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.finaltest.screens.common_test.TestArguments
import com.elberex.screens.Screen
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions
import javax.inject.Inject

/** Taking a survey: its questions one by one, then the thanks. */
@ScreenOptions(hasActionBar = OptionValue.DISABLED)
class InterviewProcessScreen @Inject constructor(
    presenter: InterviewProcessPresenter,
    view: InterviewProcessView,
    interactor: InterviewProcessInteractor
) : Screen<AttestationAndroidRouter, InterviewProcessPresenter, InterviewProcessView, InterviewProcessInteractor, TestArguments>(
    presenter, view, interactor
) {

    /** The device's Back asks first once an answer is given (the presenter's onBackPressed). */
    override fun onBackPressed(): Boolean {
        presenter.onBackPressed()
        return true
    }
}
