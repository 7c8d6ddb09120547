/*
 * Builds the module's back stack from a deeplink and turns navigation values into screen
 * transitions. start parses the link and buffers screens in order: the root list, then the track,
 * the program and the comments, so each lies over the one before. Callers build navigation values
 * with the companion's factories and hand them to navigate, which forwards each to its screen.
 * Program and track screens are forwarded with a mark so the two back methods can return to them.
 * The start… methods forward straight to screens that have no navigation class.
 */
package com.elberex.learningprograms

import com.elberex.common_utils.navigation.LegacyNavigation
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.app.BaseApp
import com.elberex.core.parser.BaseWebUrlConsts
import com.elberex.core.parser.Deeplink
import com.elberex.core.providers.filter.FilterController
import com.elberex.core.screens.BaseRouter
import com.elberex.core.screens.ResultListener
import com.elberex.core.screens.comments.CommentsArguments
import com.elberex.core.screens.filter.FilterScreen
import com.elberex.core.screens.filter.FilterScreenArguments
import com.elberex.core.screens.presentation.html.HtmlArguments
import com.elberex.core.screens.presentation.html.HtmlScreen
import com.elberex.core.screens.presentation.scorm.ScormArguments
import com.elberex.core.screens.presentation.scorm.ScormScreen
import com.elberex.events.EventsFeatureApi
import com.elberex.events.screens.details.EventDetailsScreen
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.deeplinks.LearningItemParser
import com.elberex.learningprograms.deeplinks.LearningItemsFormatter
import com.elberex.learningprograms.screens.assessments_and_reviews.AssessmentsAndReviewsScreen
import com.elberex.learningprograms.screens.assessments_and_reviews.AssessmentsAndReviewsScreenArguments
import com.elberex.learningprograms.screens.comments.ProgramCommentsScreen
import com.elberex.learningprograms.screens.details.LearningProgramDetailsArgument
import com.elberex.learningprograms.screens.details.LearningProgramDetailsScreen
import com.elberex.learningprograms.screens.details_trajectory.TrajectoryDetailsScreen
import com.elberex.learningprograms.screens.interactions.ListInteractionsScreen
import com.elberex.learningprograms.screens.interactions.ListInteractionsScreenArguments
import com.elberex.learningprograms.screens.interactions.ProgramMaterialInteractionArguments
import com.elberex.learningprograms.screens.interactions.mcq.ProgramMaterialInteractionMcqScreen
import com.elberex.learningprograms.screens.interactions.video.ProgramMaterialInteractionVideoScreen
import com.elberex.learningprograms.screens.learning_items_list.LearningItemsListScreen
import com.elberex.learningprograms.screens.learning_items_list.learning_items_more.LearningItemsMoreScreen
import com.elberex.learningprograms.screens.learning_items_list.search.LearningItemsSearchScreen
import com.elberex.learningprograms.screens.longread2.LongReadScreen
import com.elberex.learningprograms.screens.main.LearningProgramsScreen
import com.elberex.learningprograms.screens.main.LearningProgramsScreenArguments
import com.elberex.learningprograms.screens.material_not_available.MaterialNotAvailableArguments
import com.elberex.learningprograms.screens.material_not_available.MaterialNotAvailableScreen
import com.elberex.learningprograms.screens.more_about_screen.MoreAboutScreen
import com.elberex.learningprograms.screens.reviews.review_edit.EditReviewArguments
import com.elberex.learningprograms.screens.reviews.review_edit.EditReviewScreen
import com.elberex.learningprograms.screens.reviews.review_list.ReviewListArguments
import com.elberex.learningprograms.screens.reviews.review_list.ReviewListScreen
import com.elberex.learningprograms.screens.tags.TagsArgument
import com.elberex.learningprograms.screens.tags.TagsScreen
import com.elberex.learningprograms.screens.test.answers.LearningProgramsMaterialTestAnswersArguments
import com.elberex.learningprograms.screens.test.answers.LearningProgramsMaterialTestAnswersScreen
import com.elberex.learningprograms.screens.test.grid_answers.LearningProgramsMaterialTestGridAnswersArguments
import com.elberex.learningprograms.screens.test.grid_answers.LearningProgramsMaterialTestGridAnswersScreen
import com.elberex.learningprograms.screens.test.process.ProgramMaterialTestArguments
import com.elberex.learningprograms.screens.test.process.ProgramMaterialTestScreen
import com.elberex.learningprograms.screens.video.ProgramVideoArguments
import com.elberex.learningprograms.screens.video.ProgramVideoScreen
import com.elberex.learningprograms.services.LearningProgramsAnalyitcService
import com.elberex.modules.ModuleArguments
import com.elberex.router.Router
import com.elberex.screens.Screen
import com.elberex.screens.routing.ScreenRouterState
import javax.inject.Inject

/**
 * The router of the learning items and learning programs modules (types "learning_items" and
 * "learning_programs"): the list of learning items is the root; tracks, programs, their
 * materials, tests, reviews and comments open on top of it.
 */
class LearningProgramsRouter @Inject constructor(
    router: Router<Screen<*, *, *, *, *>>,
) : BaseRouter(router) {

    /**
     * Turns a deeplink into the track, program, material and comment ids that start reads.
     */
    private val parser = LearningItemParser()

    /**
     * Becomes LearningProgramDetailsScreen in navigate, forwarded with PROGRAM_MARK; parentId
     * already merges parentId and trackId from the factory.
     */
    class ToProgramScreen(
        val id: Int,
        val highlightMaterialId: Int?,
        val materialId: Int?,
        val parentId: Int?,
        val isShowAnimation: Boolean,
        val analyticData: LearningProgramsAnalyitcService.AnalyticData?
    ) : LegacyNavigation()

    /**
     * Becomes TrajectoryDetailsScreen, forwarded with TRACK_MARK.
     */
    class ToTrajectoryScreen(val moduleId: Int, val id: Int) : LegacyNavigation()

    /**
     * trackId is used only to build the web link the event screen asks for.
     */
    class ToEventScreen(
        val id: Int,
        val trackId: Int?,
        val analyticData: LearningProgramsAnalyitcService.AnalyticData?
    ) : LegacyNavigation()

    /**
     * type is the content type of the comments; this router passes "learning_programs" or
     * "trajectory".
     */
    class ToCommentScreen(val type: String, val id: Int, val commentId: Int?) : LegacyNavigation()

    /**
     * The filter controller is handed to FilterScreen unchanged.
     */
    class ToLearningItemsFilterScreen(val filter: FilterController<*>) : LegacyNavigation()

    /**
     * Fields go to MoreAboutScreen.Arguments in this same order.
     */
    class ToMoreAboutScreen(val moduleId: Int, val id: Int, val contentType: String, val parentId: Int?) : LegacyNavigation()

    /**
     * Carries prepared EditReviewArguments straight to EditReviewScreen.
     */
    class ToEditReviewScreen(val arguments: EditReviewArguments) : LegacyNavigation()

    /**
     * Carries prepared ReviewListArguments straight to ReviewListScreen.
     */
    class ToReviewListScreen(val arguments: ReviewListArguments) : LegacyNavigation()

    /**
     * Becomes LearningItemsSearchScreen for this module.
     */
    class ToSearchScreen(val moduleId: Int) : LegacyNavigation()

    /**
     * Becomes LearningItemsMoreScreen for one category.
     */
    class ToMoreScreen(val moduleId: Int, val categoryId: Int) : LegacyNavigation()

    /**
     * The factories only build navigation values; nothing opens until navigate receives one.
     */
    companion object {
        /** Marks the entries that backToTrack and goBackToLearningProgramScreen return to. */
        private const val TRACK_MARK = "learning_track"
        private const val PROGRAM_MARK = "learning_program"

        /**
         * A program; [highlightMaterialId] scrolls to a material, [materialId] opens it, and
         * [parentId] (or [trackId]) is the track the program was opened from.
         */
        fun toProgramScreen(
            id: Int,
            highlightMaterialId: Int? = null,
            parentId: Int? = null,
            trackId: Int? = null,
            materialId: Int? = null,
            isShowAnimation: Boolean = false,
            analyticData: LearningProgramsAnalyitcService.AnalyticData? = null
        ) = ToProgramScreen(id, highlightMaterialId, materialId, parentId ?: trackId, isShowAnimation, analyticData)

        // Builds the value start uses to put a deeplinked track under its program.
        fun toTrajecotryScreen(moduleId: Int, id: Int) = ToTrajectoryScreen(moduleId, id)

        // A null trackId is passed on, and the event screen's link is then formatted without a
        // track.
        fun toEventScreen(id: Int, trackId: Int?, analyticData: LearningProgramsAnalyitcService.AnalyticData?) =
            ToEventScreen(id, trackId, analyticData)

        // A null commentId opens the comment list without a target comment.
        fun toCommentScreen(type: String, id: Int, commentId: Int? = null) = ToCommentScreen(type, id, commentId)

        // Wraps the controller so navigate can forward it to FilterScreen.
        fun toLearningItemsFilterScreen(filter: FilterController<*>) = ToLearningItemsFilterScreen(filter)

        /** The search over the learning items of the module. */
        fun toSearchScreen(moduleId: Int) = ToSearchScreen(moduleId)

        /** All the items of one category of the module. */
        fun toMoreScreen(moduleId: Int, categoryId: Int) = ToMoreScreen(moduleId, categoryId)

        // parentId is passed through unchanged, null included.
        fun toMoreAboutScreen(moduleId: Int, id: Int, contentType: String, parentId: Int?) =
            ToMoreAboutScreen(moduleId, id, contentType, parentId)

        // Arguments go to EditReviewArguments by position, so their order here must match its
        // constructor.
        fun toEditReviewScreen(
            rating: Float,
            entityId: Int,
            contentType: String,
            moduleId: Int,
            reviewCount: Int,
            isFinishedEntity: Boolean,
            isFeedbackAvailable: Boolean,
            isFeedbackCommentAvailable: Boolean,
            isAnotherUserFeedbackAvailable: Boolean,
            isNewReview: Boolean
        ) = ToEditReviewScreen(
            EditReviewArguments(
                rating, entityId, contentType, moduleId, reviewCount, isFinishedEntity, isFeedbackAvailable,
                isFeedbackCommentAvailable, isAnotherUserFeedbackAvailable, isNewReview
            )
        )

        // Like toEditReviewScreen but with no rating; the values are also passed by position.
        fun toReviewListScreen(
            itemId: Int,
            moduleId: Int,
            contentType: String,
            reviewCount: Int,
            isFinishedEntity: Boolean,
            isFeedbackAvailable: Boolean,
            isFeedbackCommentAvailable: Boolean,
            isAnotherUserFeedbackAvailable: Boolean,
            isNewReview: Boolean
        ) = ToReviewListScreen(
            ReviewListArguments(
                itemId, moduleId, contentType, reviewCount, isFinishedEntity, isFeedbackAvailable,
                isFeedbackCommentAvailable, isAnotherUserFeedbackAvailable, isNewReview
            )
        )
    }

    /**
     * The list of learning items is the root; a link to a track opens it on top, a link to a
     * program opens the program (over its track when the link names one), and a link that ends in
     * comments opens the comments of the last named item.
     */
    override fun start(deeplink: Deeplink?) {
        // Null when there is no deeplink; otherwise whatever the parser extracts.
        val data = deeplink?.let(parser::parse)
        // The module comes from BaseRouter; its id scopes every screen opened here.
        val moduleId = module.id
        // A program opened on its own (the single-screen flag) has no list under it: back leaves the module
        val single = deeplink?.getQueryOrNull(BaseWebUrlConsts.QUERY_IS_SINGLE_SCREEN)?.toBoolean() == true
        // The root list is skipped only when both apply: a single-screen link and a program id.
        // For example, single=true with programId 5 gives no root; single=true with no programId
        // still gets the list.
        if (!single || data?.programId == null) {
            addScreenToBuffer { setRoot(LearningItemsListScreen::class.java, LearningItemsListScreen.Arguments(moduleId)) }
        }
        // Without parsed data, only the root list is buffered.
        if (data == null) return
        // The track is buffered before the program, so backing out of the program lands on the
        // track.
        data.trackId?.let { trackId ->
            addScreenToBuffer { navigate(toTrajecotryScreen(moduleId, trackId)) }
        }
        data.programId?.let { programId ->
            addScreenToBuffer {
                // The program records the deeplinked track as its parent; materialId, when
                // present, opens that material on arrival.
                navigate(toProgramScreen(id = programId, parentId = data.trackId, materialId = data.materialId))
            }
        }
        // A commentId above 0 targets that comment; 0 or less opens the list. For example,
        // programId 12 with commentId 0 gives toCommentScreen("learning_programs", 12, null).
        data.commentId?.let { commentId ->
            val comments = when {
                // When the link names both a program and a track, the comments of the program win.
                data.programId != null -> toCommentScreen("learning_programs", data.programId, commentId.takeIf { it > 0 })
                // Track comments use the content type "trajectory".
                data.trackId != null -> toCommentScreen("trajectory", data.trackId, commentId.takeIf { it > 0 })
                else -> null
            }
            // Buffered last, so the comments lie over the program or track.
            comments?.let { addScreenToBuffer { navigate(it) } }
        }
    }

    override fun handleArguments(arguments: ModuleArguments?) {
        // Getting the feature adds its providers to the assembly before any screen asks for them.
        BaseApp.getApplication().assembly.getInstance(ProgramsFeatureApi::class.java)
        // A track's event node opens the events module's screen, whose view model that feature provides.
        BaseApp.getApplication().assembly.getInstance(EventsFeatureApi::class.java)
        super.handleArguments(arguments)
    }

    /**
     * Maps each navigation class to forward with its screen and arguments. Only program and track
     * screens get a mark; any other navigation goes to BaseRouter.
     */
    override fun navigate(navigation: Navigation) {
        when (navigation) {
            is ToProgramScreen -> forward(
                LearningProgramDetailsScreen::class.java,
                LearningProgramDetailsArgument(
                    id = navigation.id,
                    parentId = navigation.parentId,
                    materialId = navigation.materialId,
                    highlightMaterialId = navigation.highlightMaterialId,
                    isShowAnimation = navigation.isShowAnimation,
                    analyticData = navigation.analyticData
                ),
                PROGRAM_MARK
            )
            is ToTrajectoryScreen -> forward(
                TrajectoryDetailsScreen::class.java,
                TrajectoryDetailsScreen.Arguments(navigation.moduleId, navigation.id),
                TRACK_MARK
            )
            is ToEventScreen -> forward(
                EventDetailsScreen::class.java,
                EventDetailsScreen.Arguments(navigation.id) {
                    // The link is built when the event screen calls the lambda, from this module's
                    // id and the event's track id.
                    LearningItemsFormatter().formatWebUrl(LearningItemsFormatter.Arguments(module.id, navigation.trackId))
                }
            )
            is ToCommentScreen -> forward(
                ProgramCommentsScreen::class.java,
                CommentsArguments(navigation.type, navigation.id, navigation.commentId)
            )
            is ToLearningItemsFilterScreen -> forward(FilterScreen::class.java, FilterScreenArguments(navigation.filter))
            is ToMoreAboutScreen -> forward(
                MoreAboutScreen::class.java,
                MoreAboutScreen.Arguments(navigation.moduleId, navigation.id, navigation.contentType, navigation.parentId)
            )
            is ToEditReviewScreen -> forward(EditReviewScreen::class.java, navigation.arguments)
            is ToReviewListScreen -> forward(ReviewListScreen::class.java, navigation.arguments)
            is ToSearchScreen -> forward(
                LearningItemsSearchScreen::class.java,
                LearningItemsSearchScreen.Arguments(navigation.moduleId)
            )
            is ToMoreScreen -> forward(
                LearningItemsMoreScreen::class.java,
                LearningItemsMoreScreen.Arguments(navigation.moduleId, navigation.categoryId)
            )
            else -> super.navigate(navigation)
        }
    }

    /** Returns to the track the current program was opened from. */
    fun backToTrack() {
        // Goes back to the entry that navigate forwarded with TRACK_MARK, that is, a
        // TrajectoryDetailsScreen.
        back(TRACK_MARK)
    }

    /** Returns to the program the current test, answers or reviews were opened from. */
    fun goBackToLearningProgramScreen() {
        // Goes back to the entry forwarded with PROGRAM_MARK, that is, a
        // LearningProgramDetailsScreen.
        back(PROGRAM_MARK)
    }

    /**
     * A parentId of 0 or less means no track; for example, parentId 0 gives a null parentId.
     */
    fun startLearnProgramDetailsScreen(parentId: Int, id: Int, isShowAnimation: Boolean, materialId: Int?) {
        // Goes through navigate so the program screen gets PROGRAM_MARK.
        navigate(
            toProgramScreen(
                id = id,
                parentId = parentId.takeIf { it > 0 },
                materialId = materialId,
                isShowAnimation = isShowAnimation
            )
        )
    }

    /** The legacy programs list of one category, starting from the filters of the list it came from. */
    fun startLearnProgramMoreScreen(categoryId: Int, filterController: FilterController<*>, isRoot: Boolean) {
        // Forwarded directly, with no mark, so the back methods never stop here.
        forward(LearningProgramsScreen::class.java, LearningProgramsScreenArguments(categoryId, filterController, isRoot))
    }

    /** All tags of a category ([categoryId] -1: of every category); the chosen tag goes to [callback]. */
    fun startTagsScreen(categoryId: Int, callback: (String) -> Unit) {
        // The callback travels inside TagsArgument, and the tags screen calls it with the chosen
        // tag.
        forward(TagsScreen::class.java, TagsArgument(categoryId, callback))
    }

    fun startCommentScreen(programId: Int) {
        // Opens the program's comment list with no target comment.
        navigate(toCommentScreen("learning_programs", programId))
    }

    fun startAssessmentsAndReviewsScreen(programId: Int, isFinishedProgram: Boolean, isFeedbackAvailable: Boolean) {
        // The two flags are passed to the screen as given.
        forward(
            AssessmentsAndReviewsScreen::class.java,
            AssessmentsAndReviewsScreenArguments(programId, isFinishedProgram, isFeedbackAvailable)
        )
    }

    /**
     * The review editor of a program, opened with [rating]; [isChange] edits the user's review
     * rather than writing a new one.
     */
    fun startEditRatingScreen(rating: Float, programId: Int, isChange: Boolean) {
        // The program's reviews as stored: their count and who may write and see them.
        val program = BaseApp.getApplication().assembly.getInstance(LearningProgramsCompoundProvider::class.java)
            .getLearningProgramsByIds(programId, moduleId = module.id).firstOrNull()
        // When the program isn't stored, the count is 0, the program counts as not finished and
        // every feedback flag is true. The program counts as finished only when its statistic
        // status is "completed".
        navigate(
            toEditReviewScreen(
                rating = rating,
                entityId = programId,
                contentType = "learning_programs",
                moduleId = module.id,
                reviewCount = program?.feedbackCount ?: 0,
                isFinishedEntity = program?.statistic?.status == "completed",
                isFeedbackAvailable = program?.isFeedbackAvaialable ?: true,
                isFeedbackCommentAvailable = program?.isFeedbackCommentAvaialable ?: true,
                isAnotherUserFeedbackAvailable = program?.isAnotherUserFeedbackAvaialable ?: true,
                isNewReview = !isChange
            )
        )
    }

    /** The interactions of a video material, as a sheet over the video. */
    fun startListInteractionsScreen(
        materialId: Int,
        programId: Int,
        analyticData: LearningProgramsAnalyitcService.AnalyticData?
    ) {
        // The analytic data, which may be null, is passed on to the interactions list.
        forward(ListInteractionsScreen::class.java, ListInteractionsScreenArguments(materialId, programId, analyticData))
    }

    fun startMaterialInteractionMcq(materialId: Int, interactionId: Int, isShowResult: Boolean) {
        // isShowResult is passed by name; the other arguments keep their defaults.
        forward(
            ProgramMaterialInteractionMcqScreen::class.java,
            ProgramMaterialInteractionArguments(materialId, interactionId, isShowResult = isShowResult)
        )
    }

    fun startMaterialInteractionVideo(
        materialId: Int,
        interactionId: Int,
        analyticData: LearningProgramsAnalyitcService.AnalyticData?
    ) {
        // Uses the same argument class as the MCQ screen, this time with analyticData set by name.
        forward(
            ProgramMaterialInteractionVideoScreen::class.java,
            ProgramMaterialInteractionArguments(materialId, interactionId, analyticData = analyticData)
        )
    }

    fun startScormScreen(
        title: String,
        url: String,
        data: String?,
        isServer: Boolean,
        webLinkToMaterial: String,
        downloadStatus: String?,
        analyticData: Map<String, Any>,
        scormDataUpdate: (String) -> Unit
    ) {
        // scormDataUpdate is passed by name and receives the data strings from the SCORM screen.
        forward(
            ScormScreen::class.java,
            ScormArguments(title, url, data, isServer, webLinkToMaterial, downloadStatus, analyticData, scormDataUpdate = scormDataUpdate)
        )
    }

    fun startHtmlScreen(title: String?, url: String, downloadStatus: String?, onOpen: () -> Unit) {
        // onOpen is passed to HtmlScreen as given.
        forward(HtmlScreen::class.java, HtmlArguments(title, url, downloadStatus, onOpen))
    }

    fun startLongreadScreen(materialId: Int, title: String, downloadStatus: String?) {
        // A null downloadStatus becomes an empty string, since the long-read arguments take a
        // non-null value.
        forward(LongReadScreen::class.java, LongReadScreen.Arguments(materialId, title, downloadStatus.orEmpty()))
    }

    fun startMaterialVideoScreen(
        programId: Int,
        materialId: Int,
        analyticData: LearningProgramsAnalyitcService.AnalyticData?
    ) {
        // Opens the material's video screen, with the program id, the material id and the analytic
        // data.
        forward(ProgramVideoScreen::class.java, ProgramVideoArguments(programId, materialId, analyticData))
    }

    /**
     * The notice that a material can't be opened in this version; [fromMaterial] tells whether a
     * material (rather than the whole program) was tapped. The answer goes to [listener].
     */
    fun startMaterialNotAvailableScreen(fromMaterial: Boolean, listener: ResultListener<Any>, programId: Int) {
        // The listener travels in the arguments and receives the notice screen's answer.
        forward(MaterialNotAvailableScreen::class.java, MaterialNotAvailableArguments(fromMaterial, listener, programId))
    }

    fun startMaterialTestScreen(id: Int, programId: Int) {
        // Opens the test with the material id and the program id.
        forward(ProgramMaterialTestScreen::class.java, ProgramMaterialTestArguments(id, programId))
    }

    fun startMaterialTestAnswersGridScreen(id: Int, programId: Int, isShowBestResult: Boolean) {
        // isShowBestResult is passed to the grid answers screen as given.
        forward(
            LearningProgramsMaterialTestGridAnswersScreen::class.java,
            LearningProgramsMaterialTestGridAnswersArguments(id, programId, isShowBestResult)
        )
    }

    fun startMaterialTestAnswersScreen(id: Int, isShowBestResult: Boolean, position: Int) {
        // Unlike the grid screen, this one takes no program id; position is passed through
        // unchanged.
        forward(
            LearningProgramsMaterialTestAnswersScreen::class.java,
            LearningProgramsMaterialTestAnswersArguments(id, isShowBestResult, position)
        )
    }

    /** Keeps no state of its own: the module restarts from its deeplink. */
    override fun createState(): ScreenRouterState? = null
}
