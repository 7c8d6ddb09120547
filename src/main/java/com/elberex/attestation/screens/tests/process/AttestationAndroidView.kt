package com.elberex.attestation.screens.tests.process

import android.view.View
import com.elberex.attestation.R_2
import com.elberex.certification.screens.questions.base.CertificationAndroidView
import com.elberex.core.view.image.ImageHelper
import javax.inject.Inject

/**
 * The questions of a test's attempt.
 */
internal class AttestationAndroidView @Inject constructor(
    imageHelper: ImageHelper
) : CertificationAndroidView<AttestationAndroidView, AttestationPresenter>(imageHelper) {

    /** The test has no questions: the error whose button runs [onButtonClick]. */
    fun showLoadAnswersError(onButtonClick: () -> Unit) {
        root.findViewById<View>(R_2.id.reload_test_answers).setOnClickListener { onButtonClick() }
        showLoadAnswersError()
    }
}
