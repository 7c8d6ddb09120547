/*
 * Runs a paged list of feedback for one program. When shown, it sends an analytics event, collects
 * complaint records into blockedIds and then resets paging. Each page load runs on the main
 * dispatcher and fetches the current user's feedback and the requested page on IO. It then maps
 * them into FeedbackAndMeta items, adding a header item on page 1, and keeps the user's own mark
 * in rating for the edit screens. blockedIds is shared by mapping, complaint handling and
 * validateComplainContent. Every launched coroutine belongs to coroutineContext and is cancelled
 * in destroy.
 */
package com.elberex.learningprograms.screens.assessments_and_reviews

import com.elberex.complain_api.ComplainFeatureApi
import com.elberex.complain_api.usecase.GetComplainListUseCase
import com.elberex.core.app.BaseApp
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.usecase.invoke
import com.elberex.core.experemental.usecase.onComplete
import com.elberex.core.experemental.usecase.onSuccess
import com.elberex.core.services.OnLoadPageFinishCallback
import com.elberex.core.services.OnRequestPageListener
import com.elberex.core.showMessage
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.data.api.response.FeedbackAndMeta
import com.elberex.learningprograms.data.api.response.FeedbackListResponse
import com.elberex.learningprograms.services.LearningProgramsAnalyitcService
import com.elberex.screens.android.screen.list.ListPresenter

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AssessmentsAndReviewsPresenter : ListPresenter<LearningProgramsRouter, AssessmentsAndReviewsView, AssessmentsAndReviewsInteractor, AssessmentsAndReviewsScreenArguments>(),
        CoroutineScope,
        OnRequestPageListener {

    /**
     * One SupervisorJob for the presenter's life: launched coroutines share it as their parent
     * job, and destroy cancels them.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    private val analyticService = BaseApp.getApplication().assembly.getInstance(LearningProgramsAnalyitcService::class.java)
    private val complainFeature = BaseApp.getApplication().assembly.getInstance(ComplainFeatureApi::class.java)
    /**
     * Ids taken from complaint records and from complainContent. Mapping flags feedback whose
     * userId is in this list, and validation hides it. The shown code only ever adds to it.
     */
    private val blockedIds = mutableListOf<Int>()
    /**
     * The current user's own mark from the last successful load. It stays 0 when they have left no
     * feedback, and openEditRatingScreen passes it on.
     */
    private var rating: Float = 0.0f

    override fun showed() {
        super.showed()
        analyticService.sendAssessmentsAndReviewsOpenEvent()
        // Paging is reset from the completion callback of the complaint request, so page loading
        // restarts once that request finishes.
        complainFeature.complainListUseCase(GetComplainListUseCase.Arguments(type = "learning_programs", typeId = arguments.programId)).onSuccess {
            blockedIds += it.map { complain -> complain.messageId }
        }.onComplete {
            view.resetPage()
        }
    }

    override fun onLoadPage(page: Int, onLoadCallback: OnLoadPageFinishCallback) {
        // When offline, only a toast is shown and onLoadCallback is never called for this page.
        if (interactor.isOnline()) {
            try {
                launch {
                    view.fadeInProgress()
                    try {
                        // The two requests run one after the other, and nothing is shown until
                        // both have returned.
                        val currentUserFeedbackResponse = withContext(Dispatchers.IO) { interactor.currentUserFeedbackResponse(arguments.programId) }
                        val listFeedbackResponse = withContext(Dispatchers.IO) { interactor.listFeedbackResponse(arguments.programId, page) }
                        var userId = 0
                        var isUserCommented = false
                        when {
                            // With no feedback from the user, userId stays 0 and isUserCommented
                            // stays false, and rating keeps its previous value.
                            currentUserFeedbackResponse.success != null -> {
                                userId = currentUserFeedbackResponse.success!!.feedback.userId
                                isUserCommented = true
                                rating = currentUserFeedbackResponse.success!!.feedback.mark.toFloat()
                            }
                        }
                        // Page 1 replaces the list, including the header entry, and later pages
                        // are appended. A null success body throws here and is reported by the
                        // catch as an error message.
                        if (page == 1) {
                            view.setData(mapToListFeedbackAndMeta(listFeedbackResponse.success!!, isUserCommented, userId, true))
                        } else {
                            view.addAll(mapToListFeedbackAndMeta(listFeedbackResponse.success!!, isUserCommented, userId))
                        }

                        // Reports whether this was the last page: with pagesCount 3, loading page
                        // 3 passes true and page 2 passes false.
                        onLoadCallback.onLoadPageFinished(page == listFeedbackResponse.success!!.meta.pagination.pagesCount)
                    } catch (e: Throwable) {
                        // A load cancelled with the screen shows nothing.
                        if (e is CancellationException) throw e
                        e.printStackTrace()
                        view.showMessage(CommonMessage.error(e))
                    }
                    // Runs after both success and failure so the progress indicator is hidden;
                    // a load cancelled with the screen skips it.
                    view.fadeOutProgress()
                }

            } catch (e: Throwable) {
                // This only catches failures from starting the coroutine; errors inside it are
                // handled by the inner catch.
                e.printStackTrace()
            }
        } else {
            view.showNoNetworkToast()
        }
    }

    fun openEditRatingScreen() {
        if (interactor.isOnline()) {
            // This passes the stored rating with true, whereas onRatingChanged passes the newly
            // chosen rating with false.
            router.startEditRatingScreen(rating, arguments.programId, true)
        } else {
            view.showNoNetworkToast()
        }
    }

    fun onRatingChanged(rating: Float) {
        if (interactor.isOnline()) {
            router.startEditRatingScreen(rating, arguments.programId, false)
        } else {
            view.showNoNetworkToast()
        }

    }

    override fun back() {
        router.goBackToLearningProgramScreen()
    }

    override fun destroy() {
        super.destroy()
        // Cancels the SupervisorJob, stopping any page load still in flight so it no longer
        // touches the view.
        cancel()
    }

    /**
     * On the first page a header entry comes first, with null feedback plus the list meta and
     * program flags. Each feedback then adds an entry, marked own when its userId equals
     * currentUserId and blocked when blockedIds contains it. For example, 2 feedbacks on page 1
     * give 3 entries.
     */
    private fun mapToListFeedbackAndMeta(response: FeedbackListResponse, isUserCommented: Boolean, currentUserId: Int, isFirstPage: Boolean = false): List<FeedbackAndMeta> {
        val list = mutableListOf<FeedbackAndMeta>()
        if (isFirstPage) {
            list.add(FeedbackAndMeta(null, response.feedbackMeta, ProgramMeta(arguments.isFinishedProgram, arguments.isFeedbackAvailable, isUserCommented)))
        }
        response.feedbackList.forEach {
            val item = FeedbackAndMeta(it, response.feedbackMeta, ProgramMeta(arguments.isFinishedProgram, arguments.isFeedbackAvailable, isUserCommented), it.userId == currentUserId, blockedIds.contains(it.userId))
            list.add(item)
        }

        return list
    }

    fun onReviewActionsClick(it: FeedbackAndMeta) {
        // Falls back to 0 when the entry has no feedback, as with the header entry.
        this.view.showActionsDialog(arguments.programId, it.feedback?.userId ?: 0)
    }

    fun complainContent(contentId: Int) {
        // Only records the id; items already shown are not hidden until validateComplainContent
        // runs.
        blockedIds += contentId
    }

    /**
     * Entries without feedback, such as the header, are skipped. Every feedback entry whose userId
     * is blocked is hidden, and refreshAll is called once per feedback entry while blockedIds is
     * non-empty.
     */
    fun validateComplainContent(items: List<FeedbackAndMeta>) {
        items.forEach {
            it.feedback?.let { feedback ->
                if (blockedIds.contains(feedback.userId)) hideContent(it)
                if (blockedIds.isNotEmpty()) view.refreshAll()
            }
        }
    }

    private fun hideContent(feedbackAndMeta: FeedbackAndMeta) {
        // Changes the entry in place; the view reflects it on its next refresh.
        feedbackAndMeta.hidden = true
    }

}
