package com.elberex.attestation.screens.tests.process

import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.finaltest.screens.common_test.TestArguments
import com.elberex.screens.Screen
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions
import javax.inject.Inject

/**
 * Taking a test: its questions one by one, then the result.
 */
@ScreenOptions(hasActionBar = OptionValue.DISABLED)
internal class AttestationAndroidScreen @Inject constructor(
    presenter: AttestationPresenter,
    view: AttestationAndroidView,
    interactor: AttestationInteractor
) : Screen<AttestationAndroidRouter, AttestationPresenter, AttestationAndroidView, AttestationInteractor, TestArguments>(
    presenter, view, interactor
) {

    /** The device's Back asks first once an answer is given, as the bar's back does. */
    override fun onBackPressed(): Boolean = !presenter.canGoBack()
}
