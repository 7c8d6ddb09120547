/*
 * Loads group lists page by page into items, publishes them in stateFlow, keeps the user's pick in
 * selectedIdFlow and posts the pick to the server. request must run first, since it records the
 * root id that onSelectItem reuses to open a group's children. A first page clears the list and
 * cancels the running load; later pages add to it. After a successful submit the root is dropped
 * from the stored groups still to choose.
 */
package com.elberex.authorization.screens.verification.info.group

import androidx.lifecycle.viewModelScope
import com.elberex.authorization.AuthRouter
import com.elberex.authorization.data.models.VerificationGroupModel
import com.elberex.authorization.services.AuthRetrofitInteractorService
import com.elberex.authorization.services.UserVerificationStorage
import com.elberex.core.data.api.ProfileBean
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.services.CodeException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Choosing the user's group under a root group of the org hierarchy: pages of the groups under
 * the open group (or of the groups found by name under the root), the chosen one, and sending the
 * choice; then the sign-in goes on with the next step.
 */
class SelectVerificationGroupViewModel(
    private val api: AuthRetrofitInteractorService,
    private val verificationStorage: UserVerificationStorage,
) : ElberexViewModel() {

    val stateFlow = MutableStateFlow<Result>(Result.Loading())
    /**
     * Holds the whole chosen model, not just its id; null until the user picks one.
     */
    val selectedIdFlow = MutableStateFlow<VerificationGroupModel?>(null)

    private val items = mutableListOf<VerificationGroupModel>()
    private var requestJob: Job? = null
    private var lastRootId: Int? = null

    fun request(rootId: Int, id: Int, query: String?, page: Int) {
        lastRootId = rootId
        // Page 1 or below starts a new list: the older load is cancelled so it can't append to or
        // publish over the new one.
        if (page <= 1) {
            requestJob?.cancel()
            items.clear()
            stateFlow.value = Result.Loading()
        }
        requestJob = viewModelScope.launch {
            try {
                val response = withContext(Dispatchers.IO) {
                    // A non-null query searches by name under the root; otherwise the children of
                    // id are loaded.
                    if (query != null) api.getGroupsByParentGroup(rootId, query, page)
                    else api.getChildGroups(rootId, id, page)
                }
                if (response.isError) throw CodeException(response.error.code, response.error.message)
                val groups = response.success?.items.orEmpty()
                items += groups.map {
                    VerificationGroupModel(
                        id = it.id,
                        name = it.name.orEmpty(),
                        path = if (query != null) it.path else null,
                        type = if (it.hasChildren) VerificationGroupModel.Type.Parent else VerificationGroupModel.Type.Group
                    )
                }
                val pagination = response.success?.meta?.pagination
                // With pagination, the page is last when currentPage reaches pagesCount, so 3 of 3
                // gives true. Without pagination, an empty page is the last.
                val isLastPage = pagination?.let { it.currentPage >= it.pagesCount } ?: groups.isEmpty()
                // A copy, so later pages appended to items don't change a list already published.
                stateFlow.value = Result.Success(items.toList(), isLastPage, query)
            } catch (e: Throwable) {
                // A cancellation caused by a new first page is passed on rather than shown as an
                // error.
                if (e is kotlinx.coroutines.CancellationException) throw e
                stateFlow.value = Result.Error(e)
            }
        }
    }

    /** A group with groups under it is opened as well as chosen. */
    fun onSelectItem(item: VerificationGroupModel) {
        selectedIdFlow.value = item
        val rootId = lastRootId
        // Without an earlier request there is no root id and nothing is loaded, but the group is
        // still chosen.
        if (item.type == VerificationGroupModel.Type.Parent && rootId != null) {
            request(rootId, item.id, null, 1)
        }
    }

    fun onSubmitClick(rootId: Int) {
        val selected = selectedIdFlow.value ?: return
        viewModelScope.launch {
            try {
                val response = withContext(Dispatchers.IO) {
                    // Sends the choice as the root id, in string form, mapped to the chosen
                    // group's id.
                    api.verifyUserInfo(emptyMap(), mapOf(rootId.toString() to selected.id))
                }
                if (response.isError) throw CodeException(response.error.code, response.error.message)
                // Drops this root from the stored groups still to choose. When none remain, the
                // groups screen is removed too, and then the flow moves on.
                val left = verificationStorage.groupsIdsForVerification.filter { it != rootId }
                verificationStorage.setGroupsIdsForVerification(left)
                if (left.isEmpty()) verificationStorage.removeScreen(ProfileBean.FIELD_GROUPS)
                navigate(AuthRouter.toAfterLoginScreen())
            } catch (e: Throwable) {
                stateFlow.value = Result.Error(e)
            }
        }
    }

    /**
     * Plain classes, not data classes, so each new Loading or Success differs from the last and
     * StateFlow always emits it.
     */
    sealed class Result {
        class Loading : Result()
        class Success(
            val items: List<VerificationGroupModel>,
            val isLastPage: Boolean,
            val searchQuery: String?
        ) : Result()

        class Error(val throwable: Throwable) : Result()
    }
}
