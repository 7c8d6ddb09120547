/*
 * Drives a paged selection list in which the user navigates into groups, searches, and submits one
 * chosen item back to the previous screen. The screen arguments seed currentGroupId and currentId.
 * Clicks, search and paging then change these values together with selectedComponent. Every change
 * re-evaluates the submit button from that shared state. Loading pages goes through requestJob,
 * and only one request is kept running at a time.
 */
package com.elberex.core.screens.select_screen

import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsGroupComponent
import com.elberex.core.data.IsLastComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.api.Meta
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.services.OnLoadPageFinishCallback
import com.elberex.core.services.OnRequestPageListener
import com.elberex.core.services.repository.runCoroutine
import com.elberex.screens.android.screen.list.ListPresenter
import com.elberex.screens.routing.RouterWrapper
import kotlinx.coroutines.Job

class SelectComponentPresenter :
    ListPresenter<RouterWrapper, SelectComponentView, SelectComponentInteractor, SelectComponentArguments>(),
    OnRequestPageListener,
    OnComponentClickListener {

    /**
     * This is the group whose children are requested, and it falls back to 0 when null.
     */
    private var currentGroupId: Int? = null
    private var isSearchOpen: Boolean = false
    private var selectedComponent: ComponentData? = null

    var requestJob: Job? = null
    /**
     * This is the id that preselection matches against. It stays null when the screen opens with
     * id equal to parentId.
     */
    var currentId: Int? = null
    var query: String = ""

    override fun setArguments(arguments: SelectComponentArguments?) {
        super.setArguments(arguments)
        arguments?.let {
            currentGroupId = it.id
            if (it.id != it.parentId) {
                currentId = it.id
            }
            view.setTitle(it.title)
        }
    }

    override fun viewCreated() {
        super.viewCreated()
        invalidateSubmitButton()
    }

    override fun onRefresh() {
        super.onRefresh()
        view.reset()
    }

    override fun onLoadPage(page: Int, onLoadCallback: OnLoadPageFinishCallback) {
        requestJob?.cancel()
        // Any earlier request is cancelled first, so a late response cannot overwrite the list of
        // a newer page or query.
        requestJob = runCoroutine<Pair<List<ComponentData>, Meta>> {
            execute {
                interactor.getItems(currentGroupId ?: 0, arguments.parentId, page, query)
            }

            onStart {
                if (page <= 1) {
                    updateEmptyPlaceholder()
                }
            }

            onCompleted {
                updateEmptyPlaceholder()
            }

            onSuccess { (items, meta), _ ->
                if (page <= 1) {
                    view.setItems(items)
                } else {
                    view.addItems(items)
                }
                // Preselect the current item, or the first one on an unfiltered first page
                val componentToCheck = items.firstOrNull {
                    (it.data.get(IdComponent::class.java) as? IdComponent)?.id == currentId
                            || (currentId == null && page == 1 && query.isEmpty())
                }
                if (componentToCheck != null) {
                    setSelected(componentToCheck)
                } else {
                    invalidateSubmitButton()
                }
                // The page is reported final once it reaches or passes the server's page count; an
                // error always ends paging.
                onLoadCallback.onLoadPageFinished(page >= meta.pagination.pagesCount)
            }

            onError {
                updateEmptyPlaceholder()
                onLoadCallback.onLoadPageFinished(true)
            }
        }
    }

    override fun onComponentClick(item: ComponentData, argument: String?) {
        when (argument) {
            ARGUMENT_HEADER_CLICK -> onHeaderClick(item)
            ARGUMENT_PARENT_CLICK -> onParentClick(item)
            ARGUMENT_ITEM_CLICK -> onChildClick(item)
        }
    }

    fun onSubmitClick() {
        // An unchanged selection closes the screen without a result. A selection missing its id or
        // title does nothing.
        if (isSelectionNotChanged()) {
            router.back()
            return
        } else {
            val component = selectedComponent ?: return
            val id = (component.data.get(IdComponent::class.java) as? IdComponent)?.id ?: return
            val title =
                (component.data.get(TitleComponent::class.java) as? TitleComponent)?.title
                    ?: return
            router.backWithResult(SelectResultArguments(arguments.parentId, id, title))
        }
    }

    fun onSearchChange(newText: String) {
        if (isSearchOpen) {
            // Queries shorter than two characters are not sent. The list is cleared and any
            // pending request is cancelled.
            if (newText.length < 2) {
                requestJob?.cancel()
                this.query = ""
                view.setItems(emptyList())
            } else {
                this.query = newText
                view.reset()
            }
        }
    }

    /**
     * Opening search drops the current selection, so submit stays disabled until a selectable
     * result is picked.
     */
    fun onSearchOpen() {
        isSearchOpen = true
        selectedComponent = null
        invalidateSubmitButton()
        view.setItems(emptyList())
    }

    fun onSearchClose() {
        isSearchOpen = false
        if (arguments != null) {
            // Closing search returns to the group the screen was opened with, discarding any group
            // navigated into.
            currentGroupId = arguments.id
        }
        query = ""
        view.reset()
    }

    fun setSelected(componentData: ComponentData?) {
        selectedComponent = componentData
        view.setSelected(componentData)
        invalidateSubmitButton()
    }

    fun updateEmptyPlaceholder() {
        // Placeholders are chosen by priority. Offline comes first, then the search states, then a
        // running request shows a preloader, and otherwise the empty list is shown.
        val isRefreshing = requestJob?.isActive ?: false
        if (!interactor.isOnline()) {
            view.showNetworkErrorLayout()
        } else if (isSearchOpen) {
            if (query.isNotEmpty()) {
                view.showSearchEmptyLayout()
            } else {
                view.showSearchStartLayout()
            }
        } else if (isRefreshing) {
            view.showPreloadLayout()
        } else {
            view.showListEmptyLayout()
        }
    }

    private fun onChildClick(component: ComponentData) {
        val id = (component.data.get(IdComponent::class.java) as? IdComponent)?.id ?: return
        currentId = id
        // Clicking a group both selects it and descends into it by reloading with it as the
        // current group.
        if (component.contains(IsGroupComponent)) {
            currentGroupId = id
            view.reset()
        }
        setSelected(component)
    }

    private fun onHeaderClick(component: ComponentData) {
        val id = (component.data.get(IdComponent::class.java) as? IdComponent)?.id ?: return
        // This request is not stored in requestJob, so page loads do not cancel it. The button
        // stays disabled while it runs.
        runCoroutine {
            execute { interactor.getParents(id) }
            onStart { view.setButtonDisabled() }
            onCompleted { invalidateSubmitButton() }
            onSuccess { parents, _ ->
                view.setItems(parents)
                setSelected(component)
            }
        }
    }

    private fun onParentClick(component: ComponentData) {
        val id = (component.data.get(IdComponent::class.java) as? IdComponent)?.id ?: return
        // The parent becomes both the group to list and the id to preselect.
        currentGroupId = id
        currentId = id
        view.reset()
    }

    internal fun invalidateSubmitButton() {
        // Enabled when the selection is choosable, or when the screen still shows its initial item
        // unchanged.
        if (
            selectedComponent?.contains(IsLastComponent) == true
            || isSelectionNotChanged()
        ) {
            view.setButtonEnabled()
        } else {
            view.setButtonDisabled()
        }
    }

    /**
     * True only while nothing has been picked, currentId still equals the opening id, and that id
     * is not the parent id.
     */
    private fun isSelectionNotChanged(): Boolean {
        return arguments.id == currentId
                && currentId != arguments.parentId
                && selectedComponent == null
    }

    /**
     * These are the click arguments routed by onComponentClick. Any other argument is ignored.
     */
    companion object {
        const val ARGUMENT_PARENT_CLICK = "parent"
        const val ARGUMENT_HEADER_CLICK = "header"
        const val ARGUMENT_ITEM_CLICK = "item"
    }

}
