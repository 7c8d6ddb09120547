/*
 * Turns one stored LearningProgram into a ComponentData bundle for the program list. map builds
 * the bundle inside the ComponentData builder lambda, where each `+` line contributes one
 * component. Every collaborator is fetched from the application assembly when the mapper is
 * constructed, so the assembly must already provide them at that point. While building, map
 * gathers StatusMaterial values in a local list that ends up in a single StatusComponent. It also
 * writes the downloaded quality back onto the program's downloadable before checking whether that
 * downloadable is loaded.
 */
package com.elberex.learningprograms.services.repo

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.app.BaseApp
import com.elberex.core.data.AverageScoreComponent
import com.elberex.core.data.ComponentData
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
import com.elberex.core.data.ItemComponent
import com.elberex.core.data.ModuleComponent
import com.elberex.core.data.ProgressComponent
import com.elberex.core.data.ShowFavoriteComponent
import com.elberex.core.data.StatusComponent
import com.elberex.core.providers.AdditionalIconProvider
import com.elberex.core.providers.DeadlineProvider
import com.elberex.core.providers.ErrorDescProvider
import com.elberex.core.providers.ListLPColorSelector
import com.elberex.core.services.QualityDownloadable
import com.elberex.core.services.repository.Mapper
import com.elberex.downloadable.Downloadable
import com.elberex.learningprograms.LearnProgramContextInteractorService
import com.elberex.learningprograms.LearningProgramHelper
import com.elberex.learningprograms.data.db.tables.LearningProgram
import com.elberex.learningprograms.data.db.tables.ProgramReview
import com.elberex.learningprograms.services.LearningProgramStringProvider

/**
 * Keeps no per-call state apart from the injected services, but map changes the quality of the
 * input's downloadable as a side effect.
 */
class LearningProgramMapper : Mapper<LearningProgram, ComponentData> {

    /**
     * Used only by the two private helpers at the end of the class, to read download quality and
     * loaded state.
     */
    private val contextService = BaseApp.getApplication().assembly
            .getInstance(LearnProgramContextInteractorService::class.java)

    private val stringProvider = BaseApp.getApplication().assembly
            .getInstance(LearningProgramStringProvider::class.java)

    private val errorDescProvider = BaseApp.getApplication().assembly
            .getInstance(ErrorDescProvider::class.java)

    private val materialIconProvider = BaseApp.getApplication().assembly
            .getInstance(AdditionalIconProvider::class.java)

    private val learningProgramHelper = BaseApp.getApplication().assembly
            .getInstance(LearningProgramHelper::class.java)

    private val deadlineProvider = BaseApp.getApplication().assembly
            .getInstance(DeadlineProvider::class.java)

    /**
     * Builds components in a fixed order. Id, image, name, module, status, feminitive marker, item
     * and show-favorite are added on every call; the rest depend on flags, counts or the deadline.
     */
    override fun map(from: LearningProgram): ComponentData {
        return ComponentData {

            // id
            + IdComponent(from.id)

            // image
            + ImageWideErrorResourceComponent(
                    from.imageWide,
                    this@LearningProgramMapper.errorDescProvider.programStubResource
            )

            // name
            + DescriptionComponent(from.name)

            // isFavorite
            if (from.isFavorite) + IsFavoriteComponent

            // isNecessarily
            if (from.isRequired) + IsNecessarilyComponent

            // Quality is assigned before isProgramDownloaded runs, so the loaded check uses the
            // quality the context service reports as downloaded. A program with a null
            // downloadable never gets IsOfflineComponent.
            if (from.downloadable != null) {
                from.downloadable!!.quality = getDownloadedQuality(from.downloadable!!)
                if (isProgramDownloaded(from.downloadable!!)) {
                    // isOffline
                    + IsOfflineComponent
                }
            }
            // Holds two entries by the end of map: first NEW or ASSIGNED, then the status chosen
            // below. A null statistic counts as not new and yields ASSIGNED.
            val statusList: MutableList<StatusMaterial> = ArrayList()

            // status
            if (from.statistic?.isNew == true) {
                // A new program gets both the NEW status and IsNewComponent.
                statusList.add(StatusMaterial.NEW)
                // isNew
                + IsNewComponent
            } else { statusList.add(StatusMaterial.ASSIGNED) }

            // isChecked
            if (from.statistic?.isChecked == true) + IsCheckedComponent

            // reference to statistic
            val statistic = from.statistic

            // Points
            val points = this@LearningProgramMapper.learningProgramHelper.getRatingData(from)

            // amount already completed of materials
            val materialsCount = this@LearningProgramMapper.learningProgramHelper.getMaterialsCount(from)

            // all materials
            val materialList = from.sections?.mapNotNull { it.materials }?.flatten()
            // Material-based status is used only when at least one material exists and
            // materialLight has the same count. For example, 4 materials with 4 light entries use
            // the material counts. With 4 and 3, or with no materials at all, the status comes
            // from the statistic instead.
            val materialLightList = from.sections?.map { it.materialLight }?.flatten()

            // has materials
            val status = if (materialList?.isNotEmpty() == true && materialLightList?.size == materialList.size) {
                + HasMaterialsComponent
                this@LearningProgramMapper.learningProgramHelper.getStatusByMaterialsCount(materialsCount)
            } else {
                // Receives null as the status when the program has no statistic.
                this@LearningProgramMapper.learningProgramHelper.getStatus(from.statistic?.status)
            }
            // Appended after NEW or ASSIGNED. A FAILURE here makes the progress component appear
            // below even when no material is completed yet.
            statusList.add(status)

            // A deadline of zero or less means there is no deadline. Otherwise two deadline
            // components are built from the same values: one with the "badge" argument and one
            // with a list color selector. A missing statistic passes 0 as the end time.
            if (from.deadlineForPassingAt > 0) {
                + this@LearningProgramMapper.deadlineProvider.getComponent(
                    from.deadlineForPassingAt,
                    from.deadlineForPassingNoticeForTime,
                    from.statistic?.endTime ?: 0,
                    "badge",

                    )

                + this@LearningProgramMapper.deadlineProvider.getComponent(
                    from.deadlineForPassingAt,
                    from.deadlineForPassingNoticeForTime,
                    from.statistic?.endTime ?: 0,
                    colorSelector = ListLPColorSelector()
                    )
            }

            // progress
            if (materialsCount.successCount > 0 || StatusMaterial.FAILURE in statusList) {
                + ProgressComponent(
                        materialsCount.successCount.toFloat(),
                        materialsCount.maxCount.toFloat()
                )
            }

            // info
            if (points.maxPoints > 0) {
                + InfoComponent(
                        this@LearningProgramMapper.stringProvider.getPointsFromPointsWithDividerText(points.earnPoints, points.maxPoints),
                        this@LearningProgramMapper.materialIconProvider.ratingIcon
                )
            }

            // feedback status
            if (from.isFeedbackAvaialable) {
                + AverageScoreComponent(
                        if (from.feedbackCount >= ProgramReview.MIN_REVIEW_COUNT) {
                            "%.1f".format(from.feedbackAverageMark)
                        } else {
                            // Below ProgramReview.MIN_REVIEW_COUNT reviews, the text becomes the
                            // not-enough-marks string and the second argument is false. Otherwise
                            // the average is formatted with one decimal in the default locale,
                            // e.g. 4.36 becomes "4.4" (the separator may be a comma in some
                            // locales). A missing statistic counts as the user not having left
                            // feedback.
                            this@LearningProgramMapper.stringProvider.getNotEnoughMarksText()
                        }, from.feedbackCount >= ProgramReview.MIN_REVIEW_COUNT, statistic?.hasUserFeedback ?: false
                )
            }

            // module id
            + ModuleComponent(from.moduleId, from.moduleName)

            // collected statuses
            + StatusComponent(statusList)

            // LearningProgram Have Specific female Form
            + IsFeminitiveComponent

            // add item in components
            + ItemComponent(from)

            // show favorite
            + ShowFavoriteComponent


        }
    }

    /**
     * The returned quality is stored on the downloadable by map.
     */
    private fun getDownloadedQuality(loadable: QualityDownloadable): String {
        return contextService.getDownloadedQuality(loadable)
    }

    /**
     * True when the context service reports the downloadable as loaded; this decides whether
     * IsOfflineComponent is added.
     */
    private fun isProgramDownloaded(loadable: Downloadable): Boolean {
        return contextService.isLoaded(loadable)
    }

}
