/*
 * Turns a LearningProgramsDatabase into a list of ComponentData cards, one per learning program,
 * and can narrow the list to a single category. Callers pass filter beans to setArgs before
 * calling convert. setArgs first clears every stored filter, so filters from an earlier call are
 * not carried over. Each card is built by adding components one by one according to the program's
 * flags, download state, statistic, deadline and feedback, and then a fixed set of components.
 * Progress and points come from locally counted materials when the program has offline materials
 * and the device is offline; otherwise they come from the program's statistic.
 */
package com.elberex.learningprograms.services.repo

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.app.BaseApp
import com.elberex.core.data.AverageScoreComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DeadlineTimeComponent
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.HasMaterialsComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageWideErrorResourceComponent
import com.elberex.core.data.InfoComponent
import com.elberex.core.data.IsCheckedComponent
import com.elberex.core.data.IsFavoriteComponent
import com.elberex.core.data.IsFeminitiveComponent
import com.elberex.core.data.IsNecessarilyComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.IsOfflineComponent
import com.elberex.core.data.IsRequiredComponent
import com.elberex.core.data.ItemComponent
import com.elberex.core.data.ModuleComponent
import com.elberex.core.data.OrderComponent
import com.elberex.core.data.ProgressComponent
import com.elberex.core.data.ShowFavoriteComponent
import com.elberex.core.data.StatusComponent
import com.elberex.core.providers.AdditionalIconProvider
import com.elberex.core.providers.DeadlineProvider
import com.elberex.core.providers.ErrorDescProvider
import com.elberex.core.providers.ListLPColorSelector
import com.elberex.core.services.QualityDownloadable
import com.elberex.core.services.repository.Converter
import com.elberex.downloadable.Downloadable
import com.elberex.learningprograms.LearnProgramContextInteractorService
import com.elberex.learningprograms.LearningProgramHelper
import com.elberex.learningprograms.data.db.bean.ByCategory
import com.elberex.learningprograms.data.db.bean.ById
import com.elberex.learningprograms.data.db.bean.ByQuery
import com.elberex.learningprograms.data.db.bean.ByRatingDecreasing
import com.elberex.learningprograms.data.db.bean.ByStatus
import com.elberex.learningprograms.data.db.bean.ByTag
import com.elberex.learningprograms.data.db.bean.OnlyTags
import com.elberex.learningprograms.data.db.tables.ProgramReview
import com.elberex.learningprograms.services.LearningProgramStringProvider

class LearningProgramSimpleConverter: Converter<LearningProgramsDatabase, List<ComponentData>> {

    /**
     * All services are resolved from the application assembly once, when the converter is
     * constructed, so each instance keeps the services it found at that moment.
     */
    private val contextService = BaseApp.application.assembly.getInstance(
        LearnProgramContextInteractorService::class.java)
    private val stringProvider = BaseApp.application.assembly.getInstance(LearningProgramStringProvider::class.java)

    private val errorDescProvider = BaseApp.application.assembly.getInstance(
        ErrorDescProvider::class.java)

    private val materialIconProvider = BaseApp.application.assembly.getInstance(
        AdditionalIconProvider::class.java)

    private val learningProgramHelper = BaseApp.application.assembly.getInstance(
        LearningProgramHelper::class.java)

    private val deadlineProvider = BaseApp.application.assembly.getInstance(
        DeadlineProvider::class.java)

    /**
     * Filter arguments are held between setArgs and convert; null means that filter is not set.
     */
    private var onlyTags: OnlyTags? = null
    private var byTag: ByTag? = null
    private var byQuery: ByQuery? = null
    private var byId: ById? = null
    private var byRatingDecreasing: ByRatingDecreasing? = null
    private var byCategory: ByCategory?  = null
    private var byStatus: ByStatus?  = null
    /**
     * Each argument is matched by its type. A later argument of the same type overwrites an
     * earlier one, and nulls or arguments of other types are ignored. For example,
     * setArgs(ByCategory(a), ByCategory(b)) keeps only b.
     */
    fun setArgs(vararg args: Any?) {
        dropArgs()
        args.forEach { argument ->
            when (argument) {
                is ByTag -> byTag = argument
                is ByQuery -> byQuery = argument
                is ByCategory -> byCategory = argument
                is OnlyTags -> onlyTags = argument
                is ById -> byId = argument
                is ByRatingDecreasing -> byRatingDecreasing = argument
                is ByStatus -> byStatus = argument
            }
        }
    }

    private fun dropArgs() {
        byTag = null
        byQuery = null
        onlyTags = null
        byId = null
        byRatingDecreasing = null
        byCategory = null
        byStatus = null
    }

    override fun convert(data: LearningProgramsDatabase): List<ComponentData> {
        // -1 means "no category filter". With a ByCategory whose categoryId is 5, only programs
        // whose category.id is 5 are kept. Without a ByCategory, every program is kept, and the
        // same happens if categoryId is itself -1.
        val categoryId = byCategory?.categoryId ?: -1
        return data.learningPrograms.filter {
            if (categoryId != -1) {
                return@filter it.category.id == categoryId
            }
            return@filter true
        }.mapTo(ArrayList(), { program ->
            ComponentData {
                +IdComponent(program.id)
                +ImageWideErrorResourceComponent(
                    imageWide = program.imageWide,
                    errorResource = errorDescProvider.programStubResource
                )
                +DescriptionComponent(program.name)
                if(program.isFavorite){
                    +IsFavoriteComponent
                }
                // A required program gets both the required and the necessarily markers.
                if(program.isRequired){
                    +IsRequiredComponent
                    +IsNecessarilyComponent
                }
                program.downloadable?.let {
                    // The quality reported by the context service is written back onto the
                    // program's own downloadable before the loaded check, so convert changes the
                    // input objects.
                    it.quality = getDownloadedQuality(it)
                    if(isProgramDownloaded(it)){
                        +IsOfflineComponent
                    }
                }
                val statistic = program.statistic
                val statuses = ArrayList<StatusMaterial>()
                // The status list always starts with exactly one of NEW or ASSIGNED. A null
                // statistic counts as not new.
                if(program.statistic?.isNew == true){
                    +IsNewComponent
                    statuses.add(StatusMaterial.NEW)
                } else {
                    statuses.add(StatusMaterial.ASSIGNED)
                }
                if(program.statistic?.isChecked == true){
                    +IsCheckedComponent
                    statuses.add(StatusMaterial.CHECKED)
                }
                val hasOfflineMaterials = learningProgramHelper.hasOfflineMaterials(program)
                if(hasOfflineMaterials){
                    +HasMaterialsComponent
                }
                // Materials are counted on the device only when offline materials exist and there
                // is no connection. In every other case the else branch uses the statistic.
                if(hasOfflineMaterials && !contextService.isOnline()){
                    val ratingData = learningProgramHelper.getRatingData(program)
                    val materialsCount = learningProgramHelper.getMaterialsCount(program)
                    statuses.add(learningProgramHelper.getStatusByMaterialsCount(materialsCount))
                    if(materialsCount.checkedMaterials > 0){
                        statuses.add(StatusMaterial.CHECKED)
                    }
                    // For example, maxCount 10 and successCount 3 give progress 3 of 10. If
                    // successCount is 0 and no FAILURE status is present, no progress is shown. If
                    // maxCount is 0, progress falls back to the statistic percent, with 0 when the
                    // percent is missing.
                    if(materialsCount.maxCount > 0){
                        if(materialsCount.successCount > 0 || statuses.contains(StatusMaterial.FAILURE)){
                            +ProgressComponent(
                                progress = materialsCount.successCount.toFloat(),
                                max = materialsCount.maxCount.toFloat())
                        }
                    } else {
                        +ProgressComponent(statistic?.percent?.toFloat() ?: 0f)
                    }
                    // Points are shown only when the counted maximum is positive; the text is
                    // built by the string provider from earned and maximum points.
                    if (ratingData.maxPoints > 0) {
                        +InfoComponent(
                            infoText = stringProvider.getPointsFromPointsWithDividerText(
                                points = ratingData.earnPoints,
                                maxPoints = ratingData.maxPoints),
                            icon = materialIconProvider.ratingIcon)
                    }
                } else {
                    // The status comes from the statistic's status, and null is passed through to
                    // the helper when there is no statistic.
                    statuses.add(learningProgramHelper.getStatus( program.statistic?.status ))
                    val percent = program.statistic?.percent ?: 0
                    // The percent is shown out of 100, so 40 gives progress 40 of 100. A missing
                    // or zero percent adds no progress component.
                    if(percent > 0){
                        +ProgressComponent(percent.toFloat(), 100f)
                    }
                    // Missing statistic points count as 0 against the program's maxPoints.
                    if (program.maxPoints > 0) {
                        +InfoComponent(
                            infoText = stringProvider.getPointsFromPointsWithDividerText(
                                points = program.statistic?.points ?: 0,
                                maxPoints = program.maxPoints),
                            icon = materialIconProvider.ratingIcon)
                    }
                }
                // A deadlineForPassingAt above 0 means a deadline is set. Both provider components
                // get the same deadline, notice time and end time, with a missing end time passed
                // as 0. One is requested with type "badge" and the other with a list color
                // selector.
                if (program.deadlineForPassingAt > 0) {
                    +DeadlineTimeComponent(program.deadlineForPassingAt)
                    +deadlineProvider.getComponent(
                        deadline = program.deadlineForPassingAt,
                        notificationMinDeadline = program.deadlineForPassingNoticeForTime,
                        progressTime = program.statistic?.endTime ?: 0L,
                        type = "badge")
                    +deadlineProvider.getComponent(
                        deadline = program.deadlineForPassingAt,
                        notificationMinDeadline = program.deadlineForPassingNoticeForTime,
                        progressTime = program.statistic?.endTime ?: 0L,
                        colorSelector = ListLPColorSelector())
                }
                if(program.isFeedbackAvaialable){
                    +FeedbackComponent(program.feedbackCount, program.feedbackAverageMark)
                    // Below ProgramReview.MIN_REVIEW_COUNT reviews, the title is the "not enough
                    // marks" text instead of the average mark.
                    val avareageTitle = if(program.feedbackCount >= ProgramReview.MIN_REVIEW_COUNT){
                        program.feedbackAverageMark.toString()
                    } else {
                        stringProvider.notEnoughMarksText
                    }
                    // This uses the same threshold as the title, so the score is active exactly
                    // when the numeric average is shown.
                    val showAverage = !(program.feedbackCount < ProgramReview.MIN_REVIEW_COUNT)
                    +AverageScoreComponent(
                        title = avareageTitle,
                        isActive = showAverage,
                        isVoted = statistic?.hasUserFeedback ?: false)
                }
                +ModuleComponent(program.moduleId, program.moduleName)
                +StatusComponent(statusesMaterial = statuses)
                +IsFeminitiveComponent
                +ItemComponent(program)
                +ShowFavoriteComponent
                +TagLPCComponent(program.tags)
                +CategoryLPComponent(program.category)
                +OrderComponent(program.order)
            }
        })
    }

    /**
     * The quality is worked out by the context service for this downloadable.
     */
    private fun getDownloadedQuality(downloadable: QualityDownloadable): String {
        return contextService.getDownloadedQuality(downloadable)
    }

    /**
     * Whether the program counts as offline is decided by the context service's loaded check.
     */
    private fun isProgramDownloaded(downloadable: Downloadable): Boolean {
        return contextService.isLoaded(downloadable)
    }
}
