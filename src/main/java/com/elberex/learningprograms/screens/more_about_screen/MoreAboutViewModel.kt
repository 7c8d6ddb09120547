/*
 * Looks up a single learning item for an "about" screen and delivers it as a flow that is driven
 * by explicit requests. getLearningItem builds a flow on a shared request stream, and each
 * requestContent call pushes a flag into that stream. For each flag, the flow optionally fetches
 * the module, then searches either a parent's nodes or the module's items. The flow must be
 * collected before requestContent is called, because the shared flow keeps no replay and drops
 * earlier requests.
 */
package com.elberex.learningprograms.screens.more_about_screen

import androidx.lifecycle.viewModelScope
import com.elberex.core.data.beans.EntityKey
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.learningprograms.data.LearningItemId
import com.elberex.learningprograms.data.models.LearningItemModel
import com.elberex.learningprograms.data.models.LearningItemNodeModel
import com.elberex.learningprograms.data.repository.LearningItemsRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.launch

class MoreAboutViewModel(
    private val repository: LearningItemsRepository,
    private val networkStateProvider: NetworkStateProvider
) : ElberexViewModel() {

    private val requestFlow = MutableSharedFlow<Boolean>()

    suspend fun getLearningItem(moduleId: Int, parentId: Int?, id: Int, contentType: String): Flow<LearningItemAboutModel> =
        requestFlow
            .transform<Boolean, LearningItemAboutModel> {
                // A true flag runs repository.fetch for the module before the lookup, so the
                // lookup that follows reads after the fetch completes.
                if (it) repository.fetch(moduleId)
                val model = if (parentId != null) {
                    // With a parent, the node must match both contentType and id, and only
                    // Learning nodes yield a model; other node kinds give null.
                    repository.getNodes(moduleId, parentId).firstOrNull { nodeModel ->
                        nodeModel.entityId == EntityKey(
                            entityCode = contentType,
                            entityId = id
                        )
                    }?.item
                        ?.let { nodeItemModel ->
                            (nodeItemModel as? LearningItemNodeModel.Item.Learning)?.let { learning ->
                                LearningItemAboutModel(learning.item, learning.item.deadline)
                            }
                        }
                } else {
                    repository.getItem(
                        moduleId = moduleId,
                        id = LearningItemId.get(
                            contentType,
                            id
                        )
                    )?.let { learningItem ->
                        LearningItemAboutModel(learningItem, learningItem.deadline)
                    }
                }
                // A miss after a fetch throws, which ends the flow, while a miss without a fetch
                // emits nothing and keeps waiting. For example, requestContent(false) on empty
                // data stays silent, then requestContent(true) fetches and retries.
                model?.let { emit(model) } ?: if (it) throw IllegalStateException() else return@transform
            }

    fun requestContent(fetch: Boolean) {
        // The emit runs in viewModelScope, so callers need not suspend.
        viewModelScope.launch { requestFlow.emit(fetch) }
    }

    fun isOnline() = networkStateProvider.isConnected()

    /**
     * Carries the found item together with its deadline, which may be null.
     */
    class LearningItemAboutModel(
        val item: LearningItemModel,
        val deadline: LearningItemModel.Deadline?
    )
}
