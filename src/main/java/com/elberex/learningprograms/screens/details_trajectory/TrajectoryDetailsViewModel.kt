/*
 * Drives a learning track's details screen through flows: request methods only emit triggers, and
 * the flow-returning methods turn those triggers into screen data. requestContent fetches the
 * module and then signals requestFlow, and request reloads the item, storing its updatedAt and
 * unlockInfo in state flows. A new updatedAt makes getNodesUpdatesList fetch nodes, which signals
 * requestNodesFlow, and getNodesList combines that with unlockInfo to build the node list, marking
 * the last or first locked node from the next-node state. A Retry state starts a polling job that
 * refetches nodes once the next node is ready. Because the trigger flows are shared flows without
 * replay, their collectors must be active before the matching request method runs, or the signal
 * is dropped.
 */
package com.elberex.learningprograms.screens.details_trajectory

import androidx.lifecycle.viewModelScope
import com.elberex.auth_api.usecase.HasUpdateUseCase
import com.elberex.common.features.configuration.configuration_api.data.repository.SupportModel
import com.elberex.common.features.configuration.configuration_api.data.repository.SupportRepository
import com.elberex.commonresources.data.api.Image
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.favorites.learningTrackFavorite
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.data.LearningItemId
import com.elberex.learningprograms.data.model.LearningItemNextNodeModel
import com.elberex.learningprograms.data.models.LearningItemModel
import com.elberex.learningprograms.data.repository.LearningItemCommentsCountRepository
import com.elberex.learningprograms.data.repository.LearningItemsRepository
import com.elberex.learningprograms.screens.details_trajectory.model.CommentsUiModel
import com.elberex.learningprograms.screens.details_trajectory.model.NodeUiModel
import com.elberex.learningprograms.screens.details_trajectory.model.NodeUiModel.Info
import com.elberex.learningprograms.screens.details_trajectory.model.ReviewUiModel
import com.elberex.learningprograms.screens.reviews.short_review_dialog.ShortReviewDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull

/**
 * Holds the repositories and use cases that load a track, its nodes, favorites, comment counts,
 * support data and the update flag.
 */
class TrajectoryDetailsViewModel(
        private val repository: LearningItemsRepository,
        private val favoritesService: FavoritesService,
        private val moduleProvider: ModuleDescriptionProvider,
        private val supportRepository: SupportRepository,
        private val isNewEntityRepository: IsNewEntityRepository,
        private val commentsCountRepository: LearningItemCommentsCountRepository,
        private val hasUpdateUseCase: HasUpdateUseCase
) : ElberexViewModel() {

    val favoritesFlow = MutableStateFlow(false)
    val commentsFlow = MutableStateFlow<CommentsUiModel?>(null)
    val reviewFlow = MutableStateFlow<ReviewUiModel?>(null)
    /**
     * Trigger for request; requestContent emits true after a fetch and requestAnyData emits false,
     * but request ignores the value.
     */
    private val requestFlow = MutableSharedFlow<Boolean>()
    private val hasUpdateFlow = MutableSharedFlow<Boolean>()
    private val requestNodesFlow = MutableSharedFlow<Unit>()
    /**
     * Being a StateFlow, it skips a repeated equal updatedAt, so reloading an unchanged item does
     * not refetch nodes; the initial null is filtered out downstream.
     */
    private val requestUpdatedAtFlow = MutableStateFlow<Int?>(null)
    private val nextNodeFlow = MutableSharedFlow<LearningItemNextNodeModel>()
    /**
     * Stays null until the first item loads, so getNodesList emits nothing before then.
     */
    private val unlockInfoFlow = MutableStateFlow<NodeUiModel.UnlockInfo?>(null)

    private val errorFlow = MutableSharedFlow<Throwable>()
    /**
     * Keeps the single polling job so that a new Retry cancels the previous poll.
     */
    private var nextNodeJob: Job? = null

    fun request(moduleId: Int, id: Int): Flow<LearningItemModel> {
        return requestFlow.mapNotNull {
            // A missing item yields no emission and leaves the stored updatedAt, unlockInfo and
            // review untouched.
            val item = repository.getItem(moduleId, LearningItemId.get("trajectory", id)) ?: return@mapNotNull null
            requestUpdatedAtFlow.value = item.updatedAt
            unlockInfoFlow.value = item.unlockInfo
            // A finished track the user has not reviewed asks for a review (FeedbackDialogCollector shows it once).
            reviewFlow.value = item.review?.takeIf { it.isFeedbackAvailable && !it.userHasFeedback && item.status.status in listOf(StatusMaterial.SUCCESS, StatusMaterial.FAILURE) }
                ?.let { ReviewUiModel(id, "trajectory", it.count, true, true, it.isCommentEnabled, it.isAllowedViewFeedback, true) }
            item
        }
    }

    fun showReviewDialog(
            programId: Int,
            moduleId: Int,
            contentType: String,
            reviewCount: Int,
            isFinishedEntity: Boolean,
            isFeedbackAvailable: Boolean,
            isFeedbackCommentAvailable: Boolean,
            isAnotherUserFeedbackAvailable: Boolean,
            isNewReview: Boolean
    ) {
        // The dialog reports an integer rating, which is converted to Float and forwarded with the
        // other arguments to the edit review route.
        dialog(
                ShortReviewDialog(
                        { rating ->
                            navigate(
                                    LearningProgramsRouter.toEditReviewScreen(
                                            rating.toFloat(),
                                            programId,
                                            contentType,
                                            moduleId,
                                            reviewCount,
                                            isFinishedEntity,
                                            isFeedbackAvailable,
                                            isFeedbackCommentAvailable,
                                            isAnotherUserFeedbackAvailable,
                                            isNewReview
                                    )
                            )
                        }
                )
        )
    }

    fun getNodesUpdatesList(moduleId: Int, id: Int): Flow<Unit> {
        // Each distinct non-null updatedAt refetches the nodes and emits Unit once the fetch has
        // finished or failed.
        return requestUpdatedAtFlow.filterNotNull().map { fetchNodes(moduleId, id) }
    }

    fun getNodesList(moduleId: Int, id: Int): Flow<List<NodeUiModel>> {
        // Recomputes whenever nodes are refetched or unlockInfo changes, but only after both have
        // emitted at least once.
        return requestNodesFlow.combine(unlockInfoFlow.filterNotNull()) { _, unlockInfo ->
            val nextNode = try {
                val nextNode = repository.getNextNode(moduleId, id)
                // Published only on success; nextNodeFlow has no replay, so collectors of
                // getNextNode must already be subscribed.
                nextNodeFlow.emit(nextNode)
                nextNode
            } catch (t: Throwable) {
                null
            }

            val entityNodes = repository.getNodes(moduleId, id)
            // Nodes whose entity type the repository does not support are marked Unavailable; the
            // branches below may overwrite that marker on the node they change.
            val items = entityNodes.map { item ->
                if (repository.isItemSupported(item.entityId.entityType)) {
                    NodeUiModel(item, null)
                } else {
                    NodeUiModel(item, Info.Unavailable())
                }
            }.toMutableList()
            val nextNodeModel = nextNode?.nextNode

            when (nextNodeModel) {
                is LearningItemNextNodeModel.NextNode.Available -> {
                    // With unlock mode None nothing is added; otherwise the last node gets
                    // NextItem(0) unless it is flagged isLast. For three nodes where the third is
                    // not last, items[2] becomes NodeUiModel(node3, NextItem(0)), and an empty
                    // list gets one entry with a null node.
                    if (unlockInfo != NodeUiModel.UnlockInfo.None) {
                        val index = entityNodes.lastIndex
                        val lastItem = entityNodes.getOrNull(index)
                        val item = NodeUiModel(lastItem, Info.NextItem(0))

                        if (lastItem == null) {
                            items.add(item)
                        } else if (!lastItem.isLast) {
                            items[index] = item
                        }
                    }
                }
                is LearningItemNextNodeModel.NextNode.Retry -> {
                    // Unlike the other branches, Retry replaces the last node with Loading even
                    // when it is flagged isLast.
                    val index = entityNodes.lastIndex
                    val lastItem = entityNodes.getOrNull(index)
                    val item = NodeUiModel(lastItem, Info.Loading())

                    if (lastItem == null) {
                        items.add(item)
                    } else {
                        items[index] = item
                    }

                    // Runs on every recompute in the Retry state, restarting the poll each time.
                    waitForNextNode(moduleId, id)
                }
                is LearningItemNextNodeModel.NextNode.Unsupported -> {
                    // Marks the last non-final node Unavailable whatever the unlock mode.
                    val index = entityNodes.lastIndex
                    val lastItem = entityNodes.getOrNull(index)
                    val item = NodeUiModel(lastItem, Info.Unavailable())

                    if (lastItem == null) {
                        items.add(item)
                    } else if (!lastItem.isLast) {
                        items[index] = item
                    }
                }
                is LearningItemNextNodeModel.NextNode.Completed -> {
                    Unit
                }
                is LearningItemNextNodeModel.NextNode.Delay -> {
                    when (unlockInfo) {
                        // Bottom mode shows the unlock date on the last non-final node.
                        NodeUiModel.UnlockInfo.Bottom -> {
                            val index = entityNodes.lastIndex
                            val lastItem = entityNodes.getOrNull(index)
                            val item = NodeUiModel(lastItem, Info.NextItem(nextNodeModel.date))

                            if (lastItem == null) {
                                items.add(item)
                            } else if (!lastItem.isLast) {
                                items[index] = item
                            }
                        }
                        NodeUiModel.UnlockInfo.OnNode -> {
                            // If no node is locked, the index is -1, getOrNull returns null and a
                            // node-less NodeDelay entry is appended.
                            val index = entityNodes.indexOfFirst { it.isLocked }
                            val lockedItem = entityNodes.getOrNull(index)
                            val item = NodeUiModel(lockedItem, Info.NodeDelay(nextNodeModel.date))

                            if (lockedItem == null) {
                                items.add(item)
                            } else {
                                items[index] = item
                            }
                        }
                        NodeUiModel.UnlockInfo.None -> {
                            Unit
                        }
                    }
                }
                // No next node, or a failed request, behaves like Available.
                null -> {
                    if (unlockInfo != NodeUiModel.UnlockInfo.None) {
                        val index = entityNodes.lastIndex
                        val lastItem = entityNodes.getOrNull(index)
                        val item = NodeUiModel(lastItem, Info.NextItem(0))

                        if (lastItem == null) {
                            items.add(item)
                        } else if (!lastItem.isLast) {
                            items[index] = item
                        }
                    }
                }
            }
            items
        }
    }


    fun getNextNode(): Flow<LearningItemNextNodeModel> {
        return nextNodeFlow
    }

    fun onFavoriteClick(moduleId: Int, it: LearningItemModel, value: Boolean) {
        viewModelScope.launch {
            // Updates the UI state before the service call, so a failing update still leaves the
            // new value shown.
            favoritesFlow.emit(value)

            // A missing module description gives an empty title, and a missing deadline or warning
            // gives 0.
            favoritesService.updateFavorite(
                    learningTrackFavorite(
                            it.id,
                            it.name,
                            moduleId,
                            moduleProvider.getModuleDescription(moduleId)?.title ?: "",
                            it.image?.let { image -> Image(image.origin.url) },
                            it.category.id,
                            it.category.name,
                            it.deadline?.time?.toLong() ?: 0L,
                            it.deadline?.warning?.toLong() ?: 0L,
                            value
                    )
            )
        }
    }

    fun requestAnyData() {
        viewModelScope.launch {
            // Reruns request's item loading without calling repository.fetch first.
            requestFlow.emit(false)
        }
    }

    fun requestNodeList(moduleId: Int, id: Int) {
        viewModelScope.launch {
            fetchNodes(moduleId, id)
        }
    }

    fun requestContent(moduleId: Int, id: Int) {
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    // Fetch errors are only printed; requestFlow still emits so the screen loads
                    // whatever the repository already holds.
                    repository.fetch(moduleId)
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }

            requestFlow.emit(true)
        }
    }

    fun getErrorFlow(): MutableSharedFlow<Throwable> {
        return errorFlow
    }

    /**
     * A cold flow: every collection calls getSupport again on the IO dispatcher, and its
     * exceptions reach the collector.
     */
    fun requestSupport(): Flow<SupportModel> = flow {
        emit(
                withContext(Dispatchers.IO) {
                    supportRepository.getSupport()
                }
        )
    }

    fun requestCommentsCount(moduleId: Int, id: Int) {
        viewModelScope.launch {
            // Errors from getCount are not caught here.
            commentsFlow.value = CommentsUiModel(commentsCountRepository.getCount(moduleId, id))
        }
    }

    private suspend fun fetchNodes(moduleId: Int, id: Int) {
        try {
            withContext(Dispatchers.IO) {
                // Errors are only printed; the signal below is sent anyway so the list is rebuilt
                // from the stored nodes.
                repository.fetchNodes(moduleId, id)
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }

        requestNodesFlow.emit(Unit)
    }

    private fun waitForNextNode(moduleId: Int, id: Int) {
        nextNodeJob?.cancel()
        nextNodeJob = viewModelScope.launch {
            try {
                // Checks right away before the first wait, so a state that is no longer Retry
                // triggers an immediate refetch.
                var nextNodeModelFetched = repository.getNextNode(moduleId, id)

                // Poll every 10 seconds while the next node is still being prepared
                while (nextNodeModelFetched.nextNode is LearningItemNextNodeModel.NextNode.Retry) {
                    delay(10000)
                    nextNodeModelFetched = repository.getNextNode(moduleId, id)
                }

                // Refetching makes getNodesList recompute; if that still reports Retry, polling
                // starts again.
                fetchNodes(moduleId, id)
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }

    fun getHasUpdateFlow(): MutableSharedFlow<Boolean> {
        return hasUpdateFlow
    }

    fun requestHasUpdate() {
        viewModelScope.launch {
            val hasUpdate = try {
                // Any failure of the use case is reported as no update.
                hasUpdateUseCase.execute(Unit)
            } catch (t: Throwable) {
                false
            }

            // hasUpdateFlow has no replay, so the result is lost unless getHasUpdateFlow is
            // already being collected.
            hasUpdateFlow.emit(hasUpdate)
        }
    }
}
