package com.elberex.attestation.screens.interviews.process

import android.view.View
import android.widget.EditText

import com.elberex.certification.data.CertificationSettings
import com.elberex.certification.screens.questions.base.CertificationAndroidView
import com.elberex.core.view.image.ImageHelper

import javax.inject.Inject

import kotlin.math.min

class InterviewProcessView @Inject constructor(imageHelper: ImageHelper) :
    CertificationAndroidView<InterviewProcessView, InterviewProcessPresenter>(imageHelper) {

    override fun onVisibilityChanged(isOpen: Boolean) {
        super.onVisibilityChanged(isOpen)
        if(isOpen) {
            // Runs shortly after the keyboard opens so the layout can settle before the focused
            // field is touched.
            root.postDelayed({
                val view: View? = activity.currentFocus
                if (view is EditText) {
                    val pos = view.selectionStart
                    // Reassigning the text refreshes the field, which moves the cursor; the old
                    // position is put back afterwards, capped at the text length.
                    view.text = view.text
                    view.setSelection(min(pos, view.length()))
                }
            }, 50)
        }
    }

    /**
     * The loaded survey (it may come from a background thread): its questions, which can be
     * skipped, have no time limit and no right answers (an answer shows as given), and its name.
     */
    fun insertData(data: InterviewProcessInteractor.InterviewData) {
        root.post {
            presenter.interviewTitle = data.name
            setTitle(data.name)
            presenter.setSettings(CertificationSettings(data.questions, showCorrectAnswers = CertificationSettings.AnswerVisibility.Hidden))
        }
    }
}
