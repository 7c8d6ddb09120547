/*
 * For each interview id, this collects the sized question images and option answer images into a
 * downloadable bundle and attaches it to the interview. Interviews with nothing to download are
 * left out of the result. The providers are looked up when the calculator is created, and the
 * configuration manager is looked up on first use.
 */
package com.elberex.attestation.screens.interviews

import com.elberex.attestation.data.beans.downloadable.AttestationDownloadable
import com.elberex.attestation.data.db.interviews.Interview
import com.elberex.attestation.data.db.interviews.InterviewQuestion
import com.elberex.attestation.data.providers.interview.InterviewProvider
import com.elberex.attestation.data.providers.interview.InterviewQuestionProvider
import com.elberex.core.app.BaseApp
import com.elberex.core.data.api.ImageAnswerDownloadable
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.downloadable.Downloadable

class InterviewsDownloadableCalculator {

    private val interviewProvider = BaseApp.application.assembly.getInstance(InterviewProvider::class.java)
    private val interviewQuestionProvider = BaseApp.application.assembly.getInstance(InterviewQuestionProvider::class.java)
    private val manager by lazy { BaseApp.application.assembly.getInstance(ConfigurationManager::class.java) }

    /**
     * mapNotNull drops any id that yields null and keeps the input order. For example, ids [3, 7],
     * where interview 7 has no sized images, give a list holding only interview 3.
     */
    fun calculateByIds(ids: List<Int>): List<Interview> = ids.mapNotNull { id ->
        var interview: Interview? = interviewProvider.getObject(id)
        val downloadables: MutableList<Downloadable> = ArrayList()
        // A null question list leaves downloadables empty, so that interview is dropped.
        interviewQuestionProvider.getQuestionsByInterviewID(id)?.forEach { interviewQuestion ->
            if (interviewQuestion.image.hasAnySize()) {
                downloadables.add(interviewQuestion.image)
                interviewQuestion.image.size
            }
            for (interviewOption in interviewQuestion.options) {
                if (interviewOption.imageAnswer != null && interviewOption.imageAnswer.hasAnySize()) {
                    val downloadable = ImageAnswerDownloadable(interviewOption.imageAnswer)
                    downloadables.add(downloadable)
                    downloadable.size
                }
            }
        }
        if (downloadables.isEmpty()) {
            interview = null
        } else {
            // The bundle takes the evaluations module configuration id, or 0 when that module is
            // absent.
            interview!!.downloadable = AttestationDownloadable(
                manager.getSupportModuleConfiguration("evaluations")?.id ?: 0,
                id,
                "interviews",
                interview.name,
                downloadables
            )
        }
        interview
    }

    private fun hasQuestionImageUrl(interviewQuestion: InterviewQuestion): Boolean =
        !interviewQuestion.image.origin?.url.isNullOrEmpty()

}
