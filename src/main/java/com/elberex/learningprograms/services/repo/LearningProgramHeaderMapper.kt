/*
 * Builds the header view data for one learning program by turning a LearningProgram and its
 * optional deadline into a ComponentData bag of UI components. Each component is added only when
 * its condition holds. The service dependencies are fetched from the application assembly when the
 * mapper is constructed. map runs these steps in order: identity and image, then flags and
 * download state, then the deadline status, then a full LearningItemModel, and finally tags,
 * rating, novelty and a materials check. The two private helpers pass download queries to the
 * context interactor service.
 */
package com.elberex.learningprograms.services.repo

import android.content.Context
import com.elberex.common_api.data.model.FileModel
import com.elberex.common_api.data.model.ImageModel
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.DownloadableComponent
import com.elberex.core.data.HasMaterialsComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageWideErrorResourceComponent
import com.elberex.core.data.InRatingComponent
import com.elberex.core.data.IsFavoriteComponent
import com.elberex.core.data.IsNecessarilyComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.IsOfflineComponent
import com.elberex.core.data.ItemComponent
import com.elberex.core.data.StatusWithTextComponent
import com.elberex.core.data.TagComponent
import com.elberex.core.data.TagListComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.providers.DeadlineProvider
import com.elberex.core.providers.ErrorDescProvider
import com.elberex.core.services.QualityDownloadable
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.downloadable.Downloadable
import com.elberex.learningprograms.LearnProgramContextInteractorService
import com.elberex.learningprograms.data.db.tables.LearningProgram
import com.elberex.learningprograms.data.model.LearningDeadlineModel
import com.elberex.learningprograms.data.models.LearningItemModel
import com.elberex.learningprograms.services.StatusMaterialProvider
import com.elberex.learningprograms.services.TagsCache
import com.elberex.learningprograms.ui.DetailedDeadlineStringProvider

class LearningProgramHeaderMapper {

    /**
     * All five providers are resolved eagerly when the mapper is constructed, so
     * BaseApp.application.assembly must already hold these instances when the mapper is created.
     */
    private val contextService: LearnProgramContextInteractorService =
        BaseApp.application.assembly.getInstance(LearnProgramContextInteractorService::class.java)
    private val errorDescProvider: ErrorDescProvider =
        BaseApp.application.assembly.getInstance(ErrorDescProvider::class.java)
    private val tagsCache: TagsCache =
        BaseApp.application.assembly.getInstance(TagsCache::class.java)
    private val deadlineProvider: DeadlineProvider =
        BaseApp.application.assembly.getInstance(DeadlineProvider::class.java)
    private val statusMaterialProvider: StatusMaterialProvider =
        BaseApp.application.assembly.getInstance(StatusMaterialProvider::class.java)

    private val elberexTimeHandler: ElberexTimeHandler by lazy {
        BaseApp.application.assembly.getInstance(ElberexTimeHandler::class.java)
    }

    private val context: Context by lazy {
        BaseApp.application.assembly.getInstance(Context::class.java)
    }
    /**
     * Built eagerly during construction, so reading context and elberexTimeHandler here resolves
     * both lazy delegates immediately; their laziness does not defer the lookup past construction.
     */
    private val deadlineStringProvider = DetailedDeadlineStringProvider(
        context = context,
        timeHandler = elberexTimeHandler
    )

    /**
     * Returns a fresh ComponentData on every call, and map holds no state between calls. A null
     * deadline is treated like a zero deadline, so no StatusWithTextComponent is added.
     */
    fun map(from: LearningProgram, deadline: LearningDeadlineModel?): ComponentData {
        val data = ComponentData()
        data += IdComponent(from.id)
        data += TitleComponent(from.name)
        // An empty description adds no DescriptionComponent at all, rather than an empty one.
        if (from.description.isNotEmpty()) {
            data += DescriptionComponent(from.description)
        }
        // The wide image is always added, together with the program stub resource from
        // errorDescProvider as its error fallback.
        data += ImageWideErrorResourceComponent(
            from.imageWide,
            errorDescProvider.programStubResource
        )
        if (from.isRequired) {
            data += IsNecessarilyComponent
        }
        if (from.isFavorite) {
            data += IsFavoriteComponent
        }

        // A downloadable of size 0 or less is ignored entirely. For a larger one, quality is
        // written onto the program's own downloadable object before it is wrapped, so map mutates
        // its input here.
        from.downloadable?.run {
            if (size > 0) {
                quality = getDownloadedQuality(this)

                data += DownloadableComponent(this)

                // IsOfflineComponent is only possible alongside a DownloadableComponent, and only
                // when the context service reports the content as loaded.
                if (isDownloaded(this)) {
                    data += IsOfflineComponent
                }
            }
        }

        // Missing deadline or warning values fall back to 0. For example, a deadline with time 0,
        // or a null deadline, skips the whole status block below.
        val deadlineTime = deadline?.time?.toLong() ?: 0L
        val notifyDeadline = deadline?.warning?.toLong() ?: 0L

        if (deadlineTime > 0L) {
            // When there is no statistic or no status, the status falls back to ASSIGNED.
            val statusMaterial = from.statistic?.status?.let {
                statusMaterialProvider.getStatusMaterial(it)
            } ?: StatusMaterial.ASSIGNED
            // This receives the Int-converted deadline, warning and end time, with the end time
            // defaulting to 0 when there is no statistic. The resulting deadlineStatus is used
            // only to choose the display text below.
            val deadlineStatus = deadlineProvider.getDeadlineStatus(
                learnProgramDeadline = deadlineTime.toInt(),
                learnProgramNoticeDeadline = notifyDeadline.toInt(),
                learnProgramEndedAt = from.statistic?.endTime?.toInt() ?: 0,
            )
            // statusText comes from deadlineProvider.getStatus using the Long values, while text
            // comes from deadlineStringProvider using the computed deadlineStatus and the deadline
            // time.
            with(data) {
                +StatusWithTextComponent(
                    status = statusMaterial,
                    statusText = deadlineProvider.getStatus(
                        deadlineForPassingAt = deadlineTime,
                        deadlineForPassingNoticeForTime = notifyDeadline,
                        endedAtLearnProgram = from.statistic?.endTime ?: 0L,
                    ),
                    text = deadlineStringProvider.getText(
                        deadlineStatus, deadlineTime.toInt()
                    )
                )
            }
        }

        with(data) {
            +ItemComponent(
                item = with(from) {
                    // The item's deadline is built from the program's own deadlineForPassingAt and
                    // notice fields, not from the deadline argument, so it can differ from the
                    // status component above. inTrajectory and both offline flags are always false
                    // here, whatever the download state is.
                    LearningItemModel(
                        id = id,
                        moduleId = moduleId,
                        name = name,
                        description = description,
                        image = imageWide?.let {
                            // image is null when the program has no wide image, and a null url
                            // becomes an empty string.
                            ImageModel(
                                origin = FileModel(
                                    url = it.url ?: "",
                                    size = it.size
                                )
                            )
                        },
                        order = order,
                        updatedAt = updatedAt.toInt(),
                        status = LearningItemModel.Status(
                            status = statistic?.status?.let {
                                // This uses the same ASSIGNED fallback as the status component, so
                                // the two statuses agree.
                                statusMaterialProvider.getStatusMaterial(it)
                            } ?: StatusMaterial.ASSIGNED,
                            isNew = statistic?.isNew ?: false,
                            isCommented = statistic?.isChecked ?: false
                        ),
                        progress = LearningItemModel.Progress(
                            percent = statistic?.percent?.div(100f) ?: 0f,
                            startTime = statistic?.startTime?.toInt() ?: 0,
                            endTime = statistic?.endTime?.toInt() ?: 0
                        ),
                        inTrajectory = false,
                        feedbackAverageMark = feedbackAverageMark.toFloat(),
                        feedbackCount = feedbackCount,
                        isRequired = isRequired,
                        entityType = "learning_programs",
                        isFavorite = isFavorite,
                        deadline = LearningItemModel.Deadline(
                            status = deadlineProvider.getDeadlineStatus(
                                learnProgramDeadline = deadlineForPassingAt.toInt(),
                                learnProgramNoticeDeadline = deadlineForPassingNoticeForTime.toInt(),
                                learnProgramEndedAt = statistic?.endTime?.toInt() ?: 0,
                            ),
                            time = deadlineForPassingAt.toInt(),
                            warning = deadlineForPassingNoticeForTime.toInt()
                        ),
                        points = LearningItemModel.Points(
                            value = statistic?.points ?: 0,
                            max = maxPoints
                        ),
                        review = LearningItemModel.Review(
                            mark = feedbackAverageMark.toFloat(),
                            count = feedbackCount,
                            isEnabled = isFeedbackAvaialable,
                            isCommentEnabled = isFeedbackCommentAvaialable,
                            isAllowedViewFeedback = isAnotherUserFeedbackAvaialable,
                            isAllowedCreateFeedback = statistic?.hasUserFeedback ?: false
                        ),
                        tags = tags.map { tag ->
                            LearningItemModel.Tag(
                                id = tag.id,
                                name = tag.name
                            )
                        },
                        category = LearningItemModel.Category(
                            id = category.id,
                            name = category.name,
                            order = category.order
                        ),
                        offline = LearningItemModel.Offline(
                            isDownloaded = false,
                            isAvailableOffline = false
                        ),
                        comment = LearningItemModel.Comment(
                            isEnabled = allowCommenting,
                            countTotal = countComments,
                            countNew = countNewComments,
                            hasUserComment = isCommented
                        ),
                        certificatesCount = statistic?.certificateList?.size ?: 0
                    )
                },
            )
        }
        // Cached tags in cache order; falls back to the program's own tags when none match
        val loadableTags = tagsCache.list.filter { from.tags.contains(it) }.ifEmpty {
            // When none of the cached tags belong to the program, the program's own tag list is
            // used unchanged.
            from.tags
        }
        // Each tag becomes its own ComponentData that holds a single TagComponent with the tag
        // name.
        val tagListComponent = loadableTags.map {
            ComponentData().apply {
                this += TagComponent(
                    tag = it.name
                )
            }
        }
        // TagListComponent is omitted only when both the cached matches and the program's own tags
        // are empty.
        if (tagListComponent.isNotEmpty()) {
            data += TagListComponent(tagListComponent)
        }

        // InRatingComponent is added when any material in any section is marked isRating. Null
        // sections or null material lists count as no match.
        if (from.sections?.any { section -> section.materials?.any { it.isRating } == true } == true) {
            data += InRatingComponent
        }
        // IsNewComponent needs an existing statistic whose isNew is true; a null statistic adds
        // nothing.
        if (from.statistic?.isNew == true) {
            data += IsNewComponent
        }

        // Null material lists are dropped before flattening, so materials counts only the sections
        // that have materials. Every section's materialLight is flattened in.
        val materials = from.sections?.mapNotNull { it.materials }?.flatten()
        val materialLights = from.sections?.map { it.materialLight }?.flatten()

        // HasMaterialsComponent requires a non-empty material list whose size equals the
        // light-material count. For example, 3 materials with 3 lights adds it, but 3 materials
        // with 2 lights does not.
        if (materials != null
            && materials.isNotEmpty()
            && materialLights?.size == materials.size
        ) {
            with(data) {
                +HasMaterialsComponent
            }
        }

        return data
    }

    /**
     * Asks the context service for the quality already downloaded, which map stores on the
     * downloadable before wrapping it.
     */
    private fun getDownloadedQuality(downloadable: QualityDownloadable): String =
        contextService.getDownloadedQuality(downloadable)

    /**
     * Whether the downloadable counts as loaded is decided entirely by contextService.isLoaded.
     */
    private fun isDownloaded(downloadable: Downloadable): Boolean = contextService.isLoaded(downloadable)
}
