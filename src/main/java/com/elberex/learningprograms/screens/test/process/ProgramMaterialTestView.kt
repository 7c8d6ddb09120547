/*
 * Shows the material test's dialogs: a start dialog built from optional texts, and a retry-or-back
 * alert when answers fail to load. Each dialog button forwards straight to a presenter call, so
 * the view keeps no state of its own.
 */
package com.elberex.learningprograms.screens.test.process

import com.elberex.certification.screens.questions.base.CertificationAndroidView
import com.elberex.core.app.BaseApp
import com.elberex.core.dialogs.TestDialogBuilder
import com.elberex.core.view.image.ImageHelper
import com.elberex.learning_programs.R_2
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class ProgramMaterialTestView :
    CertificationAndroidView<ProgramMaterialTestView, ProgramMaterialTestPresenter>(BaseApp.getApplication().assembly.getInstance(ImageHelper::class.java)) {

    /**
     * Every text is optional, and a null one leaves its element out. Proof info appears only when
     * both the user id and the date are given; attempts and the time-over notice appear only when
     * set.
     */
    fun showTestDialog(
        id: Int,
        title: String?,
        description: String?,
        showTimeOver: Boolean,
        threshold: String?,
        startText: String?,
        detailsText: String?,
        exitText: String?,
        userId: String?,
        date: String?,
        syncText: String?,
        attempts: Int?
    ) {
        TestDialogBuilder(context)
            .apply {
                if (userId != null && date != null) {
                    showProofInfo()
                    setUserID(userId)
                    setDateEndTest(date)
                }
                title?.let { setTitle(it) }
                // The description's own action exits the test, just as the exit button does.
                description?.let { setDescription(it) { presenter.onMaterialTestExitClick() } }
                threshold?.let { setThresholdPassage(it) }
                startText?.let { setButtonStart(it) { presenter.onMaterialTestStartClick(id) } }
                // Details are always opened with false as the second argument.
                detailsText?.let { setButtonDetails(it) { presenter.onMaterialTestDetailsClick(id, false) } }
                exitText?.let { setButtonExit(it) { presenter.onMaterialTestExitClick() } }
                if (showTimeOver) showTimeOver()
                syncText?.let { setNecessaritySyncStatistic(it) }
                if (attempts != null) showAttempts(attempts)
            }
            .create()
            ?.run {
                // Not cancelable, so a back press or an outside tap does not dismiss it.
                setCancelable(false)
                show()
            }
    }

    override fun showLoadAnswersError() {
        // Try again reloads the test and cancel leaves the screen; both dismiss the alert first.
        MaterialAlertDialogBuilder(context)
            .setMessage(R_2.string.common_some_data_not_load_alert_text)
            .setPositiveButton(R_2.string.auth_alert_msg_try_again) { dialog, _ ->
                dialog.dismiss()
                presenter.reloadTest()
            }
            .setNegativeButton(R_2.string.common_cancel_btn) { dialog, _ ->
                dialog.dismiss()
                presenter.neededBack()
            }
            .show()
    }
}
