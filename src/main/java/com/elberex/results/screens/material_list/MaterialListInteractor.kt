/*
 * Builds the flat list of results-screen materials and groups it into sections by status.
 * Learning-program items, tests and interviews each become a ComponentData bag of components.
 * getMaterials reads learning items from every available "learning_items" module. It then reads
 * tests and interviews from one available evaluations module, pairing each with the statistic that
 * has the same id. splitByStatus turns that flat list into one titled section per status. sync
 * refreshes the learning items first and then, if evaluations is available, suspends until
 * attestation synchronization ends or fails.
 */
package com.elberex.results.screens.material_list

import com.elberex.attestation.data.db.interview_statistic.InterviewStatistic
import com.elberex.attestation.data.db.interviews.Interview
import com.elberex.attestation.data.db.test_statistic.TestStatistic
import com.elberex.attestation.data.db.tests.Test
import com.elberex.attestation.data.providers.interview.InterviewProvider
import com.elberex.attestation.data.providers.interview_statistic.InterviewStatisticProvider
import com.elberex.attestation.data.providers.test.TestProvider
import com.elberex.attestation.data.providers.test_statistic.TestStatisticProvider
import com.elberex.attestation.screens.tests.process.TestSettingsProvider
import com.elberex.attestation.sync.AttestationSynchronizationService
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.data.api.Image
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DeadlineTimeComponent
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.HasMaterialsComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageErrorComponent
import com.elberex.core.data.ImageWideErrorResourceComponent
import com.elberex.core.data.IsCheckedComponent
import com.elberex.core.data.IsRequiredComponent
import com.elberex.core.data.IsTrajectoryComponent
import com.elberex.core.data.ItemComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.MaterialListBean
import com.elberex.core.data.MaterialStatus
import com.elberex.core.data.ModuleComponent
import com.elberex.core.data.OrderComponent
import com.elberex.core.data.ProgressComponent
import com.elberex.core.data.ProgressDescriptionComponent
import com.elberex.core.data.ResultType
import com.elberex.core.data.StatusComponent
import com.elberex.core.data.TimestampComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeIdComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.providers.ContentIconProvider
import com.elberex.core.providers.DeadlineProvider
import com.elberex.core.providers.ListLPColorSelector
import com.elberex.core.services.ModuleAvailabilityProvider
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.configuration.ConfigurationModule
import com.elberex.core.services.synchronization.UpdateListener
import com.elberex.learningprograms.data.api.LearningItemFilterQuery
import com.elberex.learningprograms.data.models.LearningItemModel
import com.elberex.learningprograms.data.repository.LearningItemsRepository
import com.elberex.results.ResultsStringProvider
import com.elberex.screens.types.base.interactor.Interactor

import javax.inject.Inject

import kotlinx.coroutines.CompletableDeferred

/**
 * Test and interview data, their statistics, test settings and result strings come through the
 * injected constructor. The configuration, icon, repository and deadline services are taken from
 * the application assembly instead.
 */
class MaterialListInteractor @Inject constructor(private val testProvider: TestProvider,
                                                 private val testSettingsProvider: TestSettingsProvider,
                                                 private val interviewProvider: InterviewProvider,
                                                 private val testStatisticProvider: TestStatisticProvider,
                                                 private val interviewStatisticProvider: InterviewStatisticProvider,
                                                 private val moduleAvailabilityProvider: ModuleAvailabilityProvider,
                                                 private val stringProvider: ResultsStringProvider,
                                                 private val synchronizationService: AttestationSynchronizationService) : Interactor() {

    /**
     * These three services are resolved lazily on first access, while deadlineProvider below is
     * resolved when the interactor is constructed.
     */
    private val configurationManager: ConfigurationManager by lazy { BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java) }
    private val contentIconProvider: ContentIconProvider by lazy { BaseApp.getApplication().assembly.getInstance(ContentIconProvider::class.java) }
    private val learningItemsRepository: LearningItemsRepository by lazy { BaseApp.getApplication().assembly.getInstance(LearningItemsRepository::class.java) }
    private val deadlineProvider: DeadlineProvider = BaseApp.getApplication().assembly.getInstance(DeadlineProvider::class.java)


    suspend fun fetch() {}

    /**
     * Items are appended in this order: learning items, then tests, then interviews. A test or
     * interview with no statistic of the same id is left out entirely rather than shown as
     * unassigned.
     */
    suspend fun getMaterials(): List<ComponentData> {

        val result = mutableListOf<ComponentData>()

        // Only modules flagged isAvailable are read, and the directAvailable filter is passed to
        // the repository for each one. Items from several modules are concatenated in module
        // order.
        val learningItemsModules = configurationManager.getModuleConfigurationForType("learning_items")
        learningItemsModules.forEach { module ->
            if (module.isAvailable) {
                learningItemsRepository.getProgramItems(module.id,
                        LearningItemFilterQuery().apply { directAvailable = true })
                        .forEach { result += mapLearningProgram(it) }
            }
        }


        val modules = configurationManager.getModuleConfigurationForType("evaluations")
        // filter followed by take(1) means at most one evaluations module is used. With none
        // available, no tests or interviews are added.
        modules.filter { moduleAvailabilityProvider.isModuleAvailable(it.id) }.take(1).forEach { module ->

            if (!moduleAvailabilityProvider.isModuleAvailable(module.id)) return@forEach

            // The test and interview lists are read for the first available evaluations module
            // only, so every test and interview is added once.
            val testList = testProvider.list
            val tmpTestStatisticList = testStatisticProvider.list
            val statisticListMap = mutableMapOf<Int, TestStatistic>()
            // Statistics are keyed by their id so each test can find its own in constant time. If
            // two statistics share an id, the later one in the list replaces the earlier.
            tmpTestStatisticList.forEach{statisticListMap[it.id] = it}
            testList.forEach { test ->
                val statistic = statisticListMap[test.id] ?: return@forEach
                // A test is scored only once an attempt has been recorded (currentTurn not 0) and
                // it is not awaiting checking. A zero turn or a test under checking falls to
                // NOT_PASSED_YET.
                if (statistic.currentTurn != 0 && !statistic.isChecking) {
                    // score in percent of the maximum
                    val score = (100f / test.maxScores * statistic.userScores).toInt()
                    // The pass threshold comes from the global settings merged with the test's own
                    // settings. A score equal to percentGood passes, so percentGood 75 with score
                    // 75 gives PASSED and 74 gives FAILED.
                    val statusMaterial = if (score >= testSettingsProvider.settings.merge(test.testSettings).percentGood)
                       MaterialStatus.PASSED else MaterialStatus.FAILED

                    result += mapTest(test, statistic, statusMaterial, module)
                }  else {
                    result += mapTest(test, statistic, MaterialStatus.NOT_PASSED_YET, module)
                }
            }


            val interviewList = interviewProvider.list
            val tmpInterviewStatisticList = interviewStatisticProvider.list
            val statisticInterviewMap = mutableMapOf<Int, InterviewStatistic>()
            tmpInterviewStatisticList.forEach{statisticInterviewMap[it.id] = it}
            interviewList.forEach { interview ->
                val statistic = statisticInterviewMap[interview.id] ?: return@forEach
                // The statistic's timestamp serves as the end date and startTime as the start. An
                // interview is either PASSED when completed or NOT_PASSED_YET; this path never
                // marks it FAILED.
                val endDate = statistic.timestamp
                val startDate = statistic.startTime
                val status = if (statistic.completed) MaterialStatus.PASSED
                else MaterialStatus.NOT_PASSED_YET
                result += mapInterview(interview, status, startDate, endDate, module)
            }

        }

        return result

    }

    /**
     * Learning-program modules are fetched one after another before the evaluations sync starts.
     * The deferred is completed on both the end and the error callback, so a failed
     * synchronization returns normally instead of throwing. When evaluations is unavailable it is
     * completed at once, so await returns without suspending.
     */
    suspend fun sync(){
        val learningItemsModules = configurationManager.getModuleConfigurationForType("learning_items")
        learningItemsModules.forEach {module ->
            if (module.isAvailable) {
                learningItemsRepository.fetch(module.id)
            }
        }
        val deferred = CompletableDeferred<Unit>()
        if (moduleAvailabilityProvider.isModuleAvailable("evaluations"))
            // the listener releases the wait below once the synchronization ends
            synchronizationService.sync(object : UpdateListener {
                override fun onEndUpdate() {
                    deferred.complete(Unit)
                }

                override fun onError(error: Exception) {
                    deferred.complete(Unit)
                }
            })
        else
            deferred.complete(Unit)
        deferred.await()
    }

    /**
     * Builds an interview entry; the bean's progress runs from 0 out of questionCount. Scores are
     * fixed at 0 and the entry is always marked required and unchecked. The bean takes the
     * evaluations support module's id, or -1 when there is none, whereas ModuleComponent uses the
     * module passed in.
     */
    private fun mapInterview(interview: Interview,
                             status: MaterialStatus,
                             startDate: Long,
                             endDate: Long,
                             module: ConfigurationModule): ComponentData{
        val data = ComponentData()
        data += IdComponent(interview.id)
        data += DescriptionComponent(stringProvider.getInterviewTitle(interview.name))
        data += ProgressDescriptionComponent(stringProvider.getInterviewDescription(interview.questionCount))
        // NOT_PASSED_YET maps to ASSIGNED, PASSED to SUCCESS and any other status to FAILURE.
        // splitByStatus later groups entries by this first StatusComponent value.
        data += StatusComponent(arrayOf(when(status){
            MaterialStatus.NOT_PASSED_YET -> StatusMaterial.ASSIGNED
            MaterialStatus.PASSED         -> StatusMaterial.SUCCESS
            else                          -> StatusMaterial.FAILURE
        }))
        data += TypeStringComponent("interviews")
        data += TypeIdComponent(ResultType.Survey.ordinal)
        data += ImageWideErrorResourceComponent(null, contentIconProvider.getIconWide("interviews"), true)
        data += OrderComponent(interview.order)
        // A module without a title gets an empty string, so the component never holds null.
        data += ModuleComponent(module.id, module.title ?: "")
        data += TimestampComponent(interview.updatedAt)
        data += ItemComponent(
                MaterialListBean(interview.id,
                interview.name,
                configurationManager.getSupportModuleConfiguration("evaluations")?.id
                        ?: -1,
                configurationManager.getSupportModuleConfiguration("evaluations")?.title,
                null,
                0,
                interview.questionCount,
                startDate,
                endDate,
                interview.order,
                status = status,
                resultType = ResultType.Survey,
                isTrajectory = false,
                isRequired =  true,
                isChecked = false,
                isChecking = false,
                maxScore = 0,
                currentScore = 0))
        return data
    }

    /**
     * Builds a test entry. While the statistic is checking, both the progress text and the wide
     * icon switch to their checking variants. Otherwise the text shows currentTurn out of
     * turnsCount.
     */
    private fun mapTest(test: Test, statistic: TestStatistic, status: MaterialStatus, module: ConfigurationModule): ComponentData{
        val data = ComponentData()
        data += TypeStringComponent("tests")
        data += IdComponent(test.id)
        data += DescriptionComponent(stringProvider.getTestTitle(test.name))
        data += ProgressDescriptionComponent(if (statistic.isChecking) stringProvider.checkingDescription
        else stringProvider.getTestDescription(statistic.currentTurn, test.turnsCount))
        data += StatusComponent(arrayOf(
            when (status) {
                MaterialStatus.NOT_PASSED_YET -> StatusMaterial.ASSIGNED
                MaterialStatus.PASSED -> StatusMaterial.SUCCESS
                else -> StatusMaterial.FAILURE
            }
        ))
        data += TypeIdComponent(ResultType.Test.ordinal)
        data += ImageWideErrorResourceComponent(null,
                if (statistic.isChecking) contentIconProvider.getIconWide("checking")
                else contentIconProvider.getIconWide("tests"),
                true)
        data += OrderComponent(test.order)
        // The checked marker is added only for checked tests, so consumers test for its presence
        // rather than a boolean value.
        if (test.isChecked) data += IsCheckedComponent
        data += ModuleComponent(module.id, module.title ?: "")
        data += TimestampComponent(test.updatedAt)
        data += ItemComponent(
                MaterialListBean(test.id,
                test.name,
                configurationManager.getSupportModuleConfiguration("evaluations")?.id?: -1,
                configurationManager.getSupportModuleConfiguration("evaluations")?.title,
                null,
                statistic.currentTurn,
                test.turnsCount,
                statistic.startTime,
                statistic.timestamp,
                test.order,
                status,
                resultType = ResultType.Test,
                isTrajectory = false,
                isRequired = test.level?.isAvailable ?: false,
                isChecked = test.isChecked,
                isChecking = statistic.isChecking,
                maxScore = test.maxScores,
                currentScore = statistic.userScores,
                certificateList = statistic.certificateList))
        return data
    }

    /**
     * Builds a learning-program entry, with the module title looked up by the item's module id
     * (empty if the module is unknown). Marker components (checked, trajectory, required, offline
     * materials) are added only when their condition holds.
     */
    private fun mapLearningProgram(learningItem: LearningItemModel): ComponentData {
        val data = ComponentData()
        data += TypeStringComponent(learningItem.contentType)
        data += ModuleComponent(learningItem.moduleId, configurationManager.getModuleConfiguration(learningItem.moduleId)?.title ?: "")
        data += IdComponent(learningItem.id)
        data += DescriptionComponent(stringProvider.getLearningItemTitle(learningItem.name))
        data += OrderComponent(learningItem.order)
        // The stored progress is scaled by 100, so a value of 0.4 becomes 40.
        data += ProgressComponent(learningItem.progress.progress * 100)
        // Only FAILURE and SUCCESS are kept as they are; any other status is shown as ASSIGNED.
        data += StatusComponent(arrayOf(learningItem.status.status
                .takeIf { it == StatusMaterial.FAILURE || it == StatusMaterial.SUCCESS }
                ?: StatusMaterial.ASSIGNED))
        if (learningItem.status.isChecked) data += IsCheckedComponent
        if (learningItem.contentType == "trajectory") data += IsTrajectoryComponent
        // The wide image component exists only when the item has an image, with the content-type
        // icon as its fallback. The secondary error icon further down is added for every item.
        learningItem.image?.let { image ->
            data += ImageWideErrorResourceComponent(Image(ApiFile(image.origin.url, image.origin.size)),
                    contentIconProvider.getIconWide(learningItem.contentType),
                    true)
        }
        if (learningItem.isRequired) data += IsRequiredComponent
        data += TimestampComponent(learningItem.updatedAt)
        data += TypeIdComponent(ResultType.LearningItems.ordinal)
        data += ImageErrorComponent(contentIconProvider.getIconSecondary("learning_programs"))
        if (learningItem.offline.isAvailable) data += HasMaterialsComponent

        // Deadline components are added only for a positive deadline time; a missing deadline
        // counts as 0 and is skipped. The warning time defaults to 0 when absent, and the progress
        // end time is passed to the provider alongside the deadline.
        if ((learningItem.deadline?.time ?: 0) > 0) {
            data += DeadlineTimeComponent(learningItem.deadline?.time?.toLong() ?: 0)
            data += deadlineProvider.getComponent(learningItem.deadline?.time?.toLong() ?: 0L,
                    learningItem.deadline?.warning?.toLong() ?: 0L,
                    learningItem.progress.endTime.toLong(),
                    colorSelector = ListLPColorSelector())
        }
        return data
    }

    /**
     * Entries are grouped by the first status in their StatusComponent, and sections are ordered
     * by the status enum's ordinal. Entries without a status form a null group that mapNotNull
     * drops. Example: three SUCCESS entries and two ASSIGNED entries give two sections, titled
     * with counts 3 and 2.
     */
    fun splitByStatus(source: List<ComponentData>): List<ComponentData>{
        return source.groupBy { it.get<StatusComponent>()?.statusMaterials?.firstOrNull() }
                .toSortedMap(compareBy<StatusMaterial?> { it?.ordinal })
                .mapNotNull { (key, value) ->
                    key?.let {
                        // Each section carries its status, a title built from the group size, and
                        // the grouped entries inside a ListComponent.
                        ComponentData {
                            unaryPlus(StatusComponent(arrayOf(key)))
                            unaryPlus(TitleComponent(when(key){
                                StatusMaterial.SUCCESS -> stringProvider.getPassedString(value.size)
                                StatusMaterial.FAILURE -> stringProvider.getFailedString(value.size)
                                else -> stringProvider.getNotPassedString(value.size)
                            }))
                            unaryPlus(ListComponent(value))
                        }
                    }
                }


    }

}
