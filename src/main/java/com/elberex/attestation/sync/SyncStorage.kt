/*
 * Keeps the locally stored copy of attestation content (tests, interviews, their levels and
 * questions, and per-item statistics) in step with data from the server, with each table reached
 * through its provider. Sync code reads stored updatedAt and timestamp values to compare with
 * remote ones, writes incoming DTOs through the save methods, and deletes items that are gone.
 * Levels need to be saved before tests and interviews, because each Test and Interview is built
 * with the level found by its levelId. None of the Rx pipelines set a scheduler, so all of them
 * run on the calling thread.
 */
package com.elberex.attestation.sync

import com.elberex.attestation.AttestationAnalyticService
import com.elberex.attestation.data.beans.downloadable.AttestationDownloadable
import com.elberex.attestation.data.db.interview_statistic.InterviewStatistic
import com.elberex.attestation.data.db.interviews.Interview
import com.elberex.attestation.data.db.interviews.InterviewQuestion
import com.elberex.attestation.data.db.test_statistic.TestStatistic
import com.elberex.attestation.data.db.tests.Test
import com.elberex.attestation.data.db.tests.TestLevel
import com.elberex.attestation.data.db.tests.TestQuestion
import com.elberex.attestation.data.dto.statistic.StatisticItemDTO
import com.elberex.attestation.data.providers.interview.InterviewLevelProvider
import com.elberex.attestation.data.providers.interview.InterviewProvider
import com.elberex.attestation.data.providers.interview.InterviewQuestionProvider
import com.elberex.attestation.data.providers.interview_statistic.InterviewStatisticProvider
import com.elberex.attestation.data.providers.test.TestLevelProvider
import com.elberex.attestation.data.providers.test.TestProvider
import com.elberex.attestation.data.providers.test.TestQuestionProvider
import com.elberex.attestation.data.providers.test_statistic.TestStatisticProvider
import com.elberex.attestation.screens.tests.process.TestSettingsProvider
import com.elberex.core.app.BaseApp
import com.elberex.core.data.Certificate
import com.elberex.core.data.CertificateItem
import com.elberex.core.data.api.InterviewLevelDTO
import com.elberex.core.data.attestation.AttestationItemDTO
import com.elberex.core.data.attestation.InterviewLevel
import com.elberex.core.data.attestation.LevelDTO
import com.elberex.core.data.common.TestSettings
import com.elberex.core.screens.certificates.CertificateProvider
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.downloadable.DownloadServiceBinder

import io.reactivex.Observable

import java.sql.SQLException

class SyncStorage(private val testLevelProvider: TestLevelProvider,
                  private val testProvider: TestProvider,
                  private val testQuestionProvider: TestQuestionProvider,
                  private val testStatisticProvider: TestStatisticProvider,
                  private val interviewLevelProvider: InterviewLevelProvider,
                  private val interviewProvider: InterviewProvider,
                  private val interviewQuestionProvider: InterviewQuestionProvider,
                  private val interviewStatisticProvider: InterviewStatisticProvider,
                  private val testSettingsProvider: TestSettingsProvider,
                  private val analyticService: AttestationAnalyticService,
                  private val certificateProvider: CertificateProvider,
                  private val configurationManager: ConfigurationManager) {

    /**
     * True only when tests, interviews, test levels and interview levels all have no rows;
     * statistics are not counted. Each access loads all four full lists.
     */
    val isEmpty: Boolean
        get() = testProvider.getList().size + interviewProvider.getList().size + testLevelProvider.getList().size + interviewLevelProvider.getList().size == 0

    /**
     * Levels, questions and certificates are kept. An SQLException stops the remaining deletes and
     * is only printed, not rethrown.
     */
    fun dropAll() {
        try {
            testProvider.deleteAll()
            testStatisticProvider.deleteAll()
            interviewProvider.deleteAll()
            interviewStatisticProvider.deleteAll()
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }

    fun getTestsStatistic(): List<TestStatistic> = testStatisticProvider.getList()
    fun getInterviewsStatistic(): List<InterviewStatistic> = interviewStatisticProvider.getList()

    /**
     * Goes through getOrCreate, so an id with no stored statistic still yields a timestamp instead
     * of null.
     */
    fun getTestTimestamp(id: Int) = testStatisticProvider.getOrCreate(id).timestamp
    /**
     * -1 means no test with this id is stored locally.
     */
    fun getTestUpdateAt(id: Int): Long = testProvider.getObject(id)?.updatedAt ?: -1
    fun getInterviewTimestamp(id: Int): Long = interviewStatisticProvider.getOrCreate(id).timestamp
    fun getInterviewUpdateAt(id: Int): Long = interviewProvider.getObject(id)?.updatedAt ?: -1

    /**
     * Scans the whole level list and matches on id, rather than looking the level up by key.
     */
    fun containsTestLevel(remoteId: Int): Boolean =
            testLevelProvider.getList().firstOrNull { it.id == remoteId } != null

    fun containsInterviewLevel(remoteId: Int): Boolean =
            interviewLevelProvider.getList().firstOrNull { it.id == remoteId } != null

    fun getTestLevelUpdatedAt(levelId: Int): Long =
            testLevelProvider.getObject(levelId)?.updatedAt ?: -1L

    fun getInterviewLevelUpdatedAt(levelId: Int): Long =
            interviewLevelProvider.getObject(levelId)?.updatedAt ?: -1L

    /**
     * Removes the test, its statistic, and any download queued under the same positive id.
     */
    fun deleteTest(id: Int) {
        testProvider.deleteObject(id)
        testStatisticProvider.deleteObject(id)
        removeDownload(id)
    }

    fun deleteInterview(id: Int) {
        interviewProvider.deleteObject(id)
        interviewStatisticProvider.deleteObject(id)
        // interview downloads are queued under the negated id
        removeDownload(-id)
    }

    /**
     * Resolves the download service from the application assembly on every call. If nothing of
     * type AttestationDownloadable is queued under the id, nothing happens.
     */
    private fun removeDownload(id: Int) {
        val service = BaseApp.getApplication().assembly.getInstance(DownloadServiceBinder::class.java)
        service.getDownloadableFromQueue(id, AttestationDownloadable::class.java)?.let {
            service.delete(it)
        }
    }

    /**
     * Each level goes to addObject as a separate write. Existing levels missing from the list are
     * left in place.
     */
    fun saveLevels(levels: List<LevelDTO>) {
        Observable.fromIterable(levels)
                .map { dto -> TestLevel(dto) }
                .subscribe { item -> testLevelProvider.addObject(item) }
    }

    fun saveInterviewLevels(levels: List<InterviewLevelDTO>?) {
        Observable.fromIterable(levels)
                .map { dto -> InterviewLevel(dto) }
                .subscribe { item -> interviewLevelProvider.addObject(item) }
    }

    fun saveTests(tests: MutableList<AttestationItemDTO>?) {
        // Settings are read once and shared by every test in the batch.
        val testSettings = testSettingsProvider.settings
        Observable.fromIterable(tests)
                .map { t ->
                    saveTest(t, testSettings)
                    // The mapped value is never used. Only the save matters, and blockingSubscribe
                    // returns after every test has gone through saveTest.
                    return@map 0
                }
                .blockingSubscribe()
    }

    /**
     * Items with a null id are skipped. Statistic models and certificates are collected first and
     * written in two bulk calls at the end, so an exception inside the loop writes neither.
     * Example for the flag: stored currentTurn 3 with incoming 3 gives true, and incoming 4 gives
     * false.
     */
    fun saveTestsStatistic(statistic: List<StatisticItemDTO>) {
        val models = ArrayList<TestStatistic>()
        val certificates = ArrayList<Certificate>()

        statistic.forEach { item ->
            item.id?.let {
                // The stored row's lastUserResults is carried into the new model. The flag tells
                // whether the incoming currentTurn equals the stored one (a null one gives false);
                // the new model is not marked changed, so it is not sent back.
                testStatisticProvider.getOrCreate(it).let { statisticItem ->
                    models.add(TestStatistic(item,
                            statisticItem.lastUserResults,
                            item.currentTurn?.equals(statisticItem.currentTurn) ?: false))
                }
                val itemCertificate = item.certificate
                if (itemCertificate != null) {
                    // At least one module must be configured for type "evaluations", because
                    // first() throws otherwise. The certificate takes that module's id and title.
                    val module = configurationManager.getModuleConfigurationForType("evaluations").first()
                    // Each certificate holds exactly one item. A missing id, url or date falls
                    // back to the defaults given here.
                    val certificateItems = arrayOf(CertificateItem(itemCertificate.id ?: 0,
                            itemCertificate.url ?: "",
                            itemCertificate.date ?: 0L)).toMutableList()
                    // The certificate is linked to the statistic's id under the kind "tests".
                    certificates.add(Certificate(item.id, "tests", itemCertificate.order,
                            itemCertificate.name, module.id, module.title, certificateItems))
                }
            }
        }
        testStatisticProvider.addList(models)
        certificateProvider.addList(certificates)
    }

    /**
     * For each interview, the level is looked up, the interview row is saved, and then its
     * questions are replaced. Old questions are deleted by the saved item's id before the new ones
     * are added, each linked to that item.
     */
    fun saveInterviews(interviews: MutableList<AttestationItemDTO>?) {
        Observable
                .fromIterable(interviews)
                .map { interview ->
                    val item = Interview(interview, interviewLevelProvider.getObject(interview.levelId))
                    interviewProvider.addObject(item)
                    interviewQuestionProvider.deleteAllByInterviewId(item.id)
                    interviewQuestionProvider.addList(interview.questions?.map { q -> InterviewQuestion(q, item) })
                    return@map interview
                }
                .blockingSubscribe()
    }

    /**
     * Unlike test statistics, each interview statistic is built from the DTO alone. No stored
     * values are carried over.
     */
    fun saveInterviewsStatistic(statistic: List<StatisticItemDTO>) {
        Observable.fromIterable(statistic)
                .map { dto -> InterviewStatistic(dto) }
                .subscribe { item -> interviewStatisticProvider.addObject(item) }
    }

    /**
     * The Int timestamp is widened to Long. If no statistic row exists, the call does nothing,
     * unlike the getOrCreate lookup in getTestTimestamp.
     */
    fun setTimestampToTest(id: Int, timestamp: Int) {
        testStatisticProvider.getObject(id)?.let {
            it.timestamp = timestamp.toLong()
            testStatisticProvider.addObject(it)
        }
    }

    fun setTimestampToInterview(id: Int, timestamp: Int) {
        interviewStatisticProvider.getObject(id)?.let {
            it.timestamp = timestamp.toLong()
            interviewStatisticProvider.addObject(it)
        }
    }

    /**
     * Only the value 1 marks the level available, and any other value clears the flag. An unknown
     * levelId is a no-op.
     */
    fun saveTestLevelIsAvailable(levelId: Int, isAvailable: Int) {
        testLevelProvider.getObject(levelId).let {
            if (it == null) {
                return
            }
            it.available = isAvailable == 1
            testLevelProvider.addObject(it)
        }
    }

    fun saveLevel(level: LevelDTO) {
        testLevelProvider.addObject(TestLevel(level))

    }

    /**
     * Saves one test, then replaces its stored questions with those in the DTO.
     */
    fun saveTest(test: AttestationItemDTO, settings: TestSettings) {

        // Only an empty list triggers this; null questions skip it. Such a test is stored with
        // updatedAt 0 instead of the remote value, and an analytics event is sent.
        if (test.questions?.size == 0) {
            test.updatedAt = 0L
            analyticService.sendTestLoadNoQuestionsOrAnswersEvent()
        }

        // The level comes from levels already stored, so it is null if the test level has not been
        // saved yet.
        Test(test, testLevelProvider.getObject(test.levelId), settings).let { testFromObject ->
            testProvider.addObject(testFromObject)
            // Old questions are deleted one at a time before the new ones are added, so the
            // question set is replaced rather than merged.
            testQuestionProvider.getQuestionsByTestID(testFromObject.id)?.let { questions ->
                for (question in questions) {
                    testQuestionProvider.deleteObject(question.id)
                }
            }
            test.questions?.let {
                for (questionDTO in it) {
                    testQuestionProvider.addObject(TestQuestion(questionDTO, testFromObject))
                }
            }
        }
    }

    /**
     * Only the level row is removed. Tests that reference it are left as they are.
     */
    fun deleteLevel(remoteId: Int) {
        testLevelProvider.deleteObject(remoteId)
    }

    fun deleteInterviewLevel(remoteId: Int) {
        interviewLevelProvider.deleteObject(remoteId)
    }

    fun getLocalTestLevels(): List<TestLevel> = testLevelProvider.getList()
    fun getLocalInterviewLevels(): List<InterviewLevel> = interviewLevelProvider.getList()
    fun getLocalTests(): List<Test> = testProvider.getList()
    fun getLocalInterviews(): List<Interview> = interviewProvider.getList()

    /**
     * Clears the changed mark on a stored statistic so it is not picked up for sending again. An
     * id with no row is ignored.
     */
    fun testStatisticReleaseChanged(id: Int) {
        testStatisticProvider.getObject(id)?.let {
            it.changed = false
            testStatisticProvider.addObject(it)
        }
    }

    /**
     * Same as testStatisticReleaseChanged, but for interview statistics.
     */
    fun interviewStatisticReleaseChanged(id: Int) {
        interviewStatisticProvider.getObject(id)?.let {
            it.changed = false
            interviewStatisticProvider.addObject(it)
        }
    }
}
