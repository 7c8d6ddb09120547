/*
 * Adapts the shared certification question view for viewing survey answers. On bind the finish
 * button is hidden, progress status is reported as not visible, and the check layout and finish
 * button hooks do nothing.
 */
package com.elberex.myteam.screens.answers_survey_details

import android.view.View
import android.widget.TextView

import com.elberex.attestation.R
import com.elberex.certification.screens.questions.base.CertificationAndroidView
import com.elberex.core.bind
import com.elberex.core.view.image.ImageHelper

import javax.inject.Inject

class SurveyAnswersDetailsView @Inject constructor(imageHelper: ImageHelper
): CertificationAndroidView<SurveyAnswersDetailsView,SurveyAnswersDetailsPresenter>(imageHelper){

    private val titleView : TextView by bind(R.id.title)

    override fun bindView(view: View) {
       super.bindView(view)
        checkLayout.finishButton.hide()
    }

    override fun isProgressStatusVisible(): Boolean {return false}

    /**
     * These empty overrides make the base view's show calls for the check layout and finish button
     * have no effect here.
     */
    override fun showCheckLayout() {}

    override fun hideCheckLayout() {}

    override fun showFinishButton() {}

    override fun showDisabledFinishButton() {}

    override fun setTitle(title: String?) {
        titleView.text = title
    }

}
