package com.elberex.learningprograms.screens.test.answers

import com.elberex.certification.screens.questions.base.CertificationAndroidView
import com.elberex.core.view.image.ImageHelper
import javax.inject.Inject

/** One answered question of a test material's attempt at a time. */
class LearningProgramsMaterialTestAnswersView @Inject constructor(
    imageHelper: ImageHelper
) : CertificationAndroidView<LearningProgramsMaterialTestAnswersView, LearningProgramsMaterialTestAnswersPresenter>(imageHelper)
