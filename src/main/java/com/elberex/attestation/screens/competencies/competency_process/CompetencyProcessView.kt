/*
 * Android view for the competency test screen. It reuses the certification question UI and adds
 * showError, which shows a long notification with the no-internet message.
 */
package com.elberex.attestation.screens.competencies.competency_process

import com.elberex.attestation.R
import com.elberex.certification.screens.questions.base.CertificationAndroidView
import com.elberex.core.app.BaseApp
import com.elberex.core.services.Notifier
import com.elberex.core.view.image.ImageHelper

class CompetencyProcessView : CertificationAndroidView<CompetencyProcessView, CompetencyProcessPresenter>(
    BaseApp.getApplication().assembly.getInstance(ImageHelper::class.java)
) {

    fun showError() {
        Notifier.notify(root, R.string.common_no_internet_error_text, Notifier.Length.LONG)
    }
}
