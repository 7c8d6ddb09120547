/*
 * Adds one listener to the inherited module listeners, and that listener clears attestation data
 * when core events arrive. On DataDrop it gathers question images and then clears every
 * attestation, statistic and competency table. After that it deletes those images and every queued
 * download. On LocaleChanged it clears only the content tables, leaving statistics and files in
 * place. Each method looks its providers up from the application assembly on every call, and any
 * SQLException is printed and swallowed.
 */
package com.elberex.attestation.support_services

import com.elberex.attestation.data.providers.competencies.CompetenciesProvider
import com.elberex.attestation.data.providers.competencies.CompetenciesTestStatisticProvider
import com.elberex.attestation.data.providers.interview.InterviewLevelProvider
import com.elberex.attestation.data.providers.interview.InterviewProvider
import com.elberex.attestation.data.providers.interview.InterviewQuestionProvider
import com.elberex.attestation.data.providers.interview_statistic.InterviewStatisticProvider
import com.elberex.attestation.data.providers.test.TestLevelProvider
import com.elberex.attestation.data.providers.test.TestProvider
import com.elberex.attestation.data.providers.test.TestQuestionProvider
import com.elberex.attestation.data.providers.test_statistic.TestStatisticProvider
import com.elberex.core.app.BaseApp
import com.elberex.core.events.AppEventListener
import com.elberex.core.events.CoreEvents
import com.elberex.core.new_support_services.SupportEventListenersManager
import com.elberex.downloadable.DownloadServiceBinder
import com.elberex.downloadable.Downloadable

import java.sql.SQLException

class AttestationEventListenersManager(moduleId: Int) : SupportEventListenersManager(moduleId) {

    /**
     * Extends the list from the base class rather than building a new one, so the parent's
     * listeners stay registered; the added listener ignores every event other than DataDrop and
     * LocaleChanged.
     */
    override fun getModuleEventListener(): MutableList<AppEventListener>
        {
            val list = super.getModuleEventListener()
            list.add(AppEventListener { event ->
                when (event) {
                    is CoreEvents.DataDrop -> dropData()
                    is CoreEvents.LocaleChanged -> dropLocalizedData()
                }
            })

            return list
        }

    /**
     * Runs in three steps: collect images from the current question lists, empty the tables, then
     * delete the collected images together with the download queue.
     */
    private fun dropData() {
        val testQuestionProvider = BaseApp.getApplication()
                .assembly
                .getInstance(TestQuestionProvider::class.java)
        val interviewQuestionProvider = BaseApp.getApplication()
                .assembly
                .getInstance(InterviewQuestionProvider::class.java)
        val interviewLevelProvider = BaseApp.getApplication()
                .assembly
                .getInstance(InterviewLevelProvider::class.java)
        val interviewProvider = BaseApp.getApplication()
                .assembly
                .getInstance(InterviewProvider::class.java)
        val interviewStatisticProvider = BaseApp.getApplication()
                .assembly
                .getInstance(InterviewStatisticProvider::class.java)
        val testLevelProvider = BaseApp.getApplication()
                .assembly
                .getInstance(TestLevelProvider::class.java)
        val testProvider = BaseApp.getApplication()
                .assembly
                .getInstance(TestProvider::class.java)
        val testStatisticProvider = BaseApp.getApplication()
                .assembly
                .getInstance(TestStatisticProvider::class.java)
        val competenciesProvider = BaseApp.getApplication()
                .assembly
                .getInstance(CompetenciesProvider::class.java)
        val competenciesTestStatisticProvider = BaseApp.getApplication()
                .assembly
                .getInstance(CompetenciesTestStatisticProvider::class.java)
        val downloadServiceBinder = BaseApp.getApplication()
                .assembly
                .getInstance(DownloadServiceBinder::class.java)


        // Images are gathered from the question lists before deleteAll empties them.
        val list = ArrayList<Downloadable>()

        // Interview questions are read first, then test questions. With no questions the list
        // stays empty, and only the download queue is deleted later.
        for (question in interviewQuestionProvider.list) {
            list.add(question.image)
        }

        for (question in testQuestionProvider.list) {
            list.add(question.image)
        }

        // The deleteAll calls share one try block, so an SQLException stops the rest. For example,
        // a failure in interviewLevelProvider leaves interviewProvider and every later provider
        // untouched. Execution then continues with the file deletion below.
        try {
            testQuestionProvider.deleteAll()
            interviewQuestionProvider.deleteAll()
            interviewLevelProvider.deleteAll()
            interviewProvider.deleteAll()
            interviewStatisticProvider.deleteAll()
            testLevelProvider.deleteAll()
            testProvider.deleteAll()
            testStatisticProvider.deleteAll()
            competenciesProvider.deleteAll()
            competenciesTestStatisticProvider.deleteAll()
        } catch (e: SQLException) {
            e.printStackTrace()
        }

        // The queue is appended after the tables are cleared, and this runs whether or not a
        // deleteAll threw.
        list.addAll(downloadServiceBinder.queue)

        // Each entry is passed to delete separately, in list order: interview images, test images,
        // then queued items.
        for (downloadable in list) {
            downloadServiceBinder.delete(downloadable)
        }
    }

    /**
     * Clears the same content tables as dropData but keeps the interview, test and competency test
     * statistics. No downloaded files are deleted here.
     */
    private fun dropLocalizedData() {
        // The provider lookups sit inside the try here, unlike in dropData. Only SQLException is
        // caught, so any other failure propagates to the event listener.
        try {
            val testQuestionProvider = BaseApp.getApplication()
                    .assembly
                    .getInstance(TestQuestionProvider::class.java)
            val interviewQuestionProvider = BaseApp.getApplication()
                    .assembly
                    .getInstance(InterviewQuestionProvider::class.java)
            val interviewLevelProvider = BaseApp.getApplication()
                    .assembly
                    .getInstance(InterviewLevelProvider::class.java)
            val interviewProvider = BaseApp.getApplication()
                    .assembly
                    .getInstance(InterviewProvider::class.java)
            val testLevelProvider = BaseApp.getApplication()
                    .assembly
                    .getInstance(TestLevelProvider::class.java)
            val testProvider = BaseApp.getApplication()
                    .assembly
                    .getInstance(TestProvider::class.java)
            val competenciesProvider = BaseApp.getApplication()
                    .assembly
                    .getInstance(CompetenciesProvider::class.java)

            testQuestionProvider.deleteAll()
            interviewQuestionProvider.deleteAll()
            interviewLevelProvider.deleteAll()
            interviewProvider.deleteAll()
            testLevelProvider.deleteAll()
            testProvider.deleteAll()
            competenciesProvider.deleteAll()
        } catch (e: SQLException) {
            e.printStackTrace()
        }


    }
}
