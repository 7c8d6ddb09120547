package com.elberex.attestation.screens.tests.answers

import com.elberex.certification.screens.questions.base.CertificationAndroidView
import com.elberex.core.view.image.ImageHelper
import javax.inject.Inject

/** One answered question of a test's attempt at a time. */
class TestAnswersAndroidView @Inject constructor(
    imageHelper: ImageHelper
) : CertificationAndroidView<TestAnswersAndroidView, TestAnswersPresenter>(imageHelper)
