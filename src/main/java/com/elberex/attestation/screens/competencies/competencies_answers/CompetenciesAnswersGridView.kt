package com.elberex.attestation.screens.competencies.competencies_answers

import com.elberex.certification.screens.questions.base.CertificationAndroidView
import com.elberex.core.app.BaseApp
import com.elberex.core.view.image.ImageHelper

/**
 * The answered questions of a finished competency test, one at a time, read-only (the view of
 * the answers screen, under the name its presenter gives it).
 */
internal class CompetenciesAnswersGridView :
    CertificationAndroidView<CompetenciesAnswersGridView, CompetenciesAnswersGridPresenter>(
        BaseApp.getApplication().assembly.getInstance(ImageHelper::class.java)
    )
