/*
 * Presents the content items passed in the screen arguments, optionally narrowed by module
 * filters. viewCreated sets the title, derives the filters from the items and sizes a matching
 * selection array. showed and every dialog confirmation rerun onFilterChanged, which filters the
 * items and updates the filter icon. A click on an item opens a learning program or learning track
 * screen, depending on its type.
 */
package com.elberex.profile.screens.deadline_content

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.ModuleComponent
import com.elberex.core.data.StatusComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.providers.FilterItem
import com.elberex.profile.ProfileAndroidRouter
import com.elberex.screens.android.screen.list.ListPresenter

internal class DeadlineContentPresenter :
    ListPresenter<ProfileAndroidRouter, DeadlineContentView, DeadlineContentInteractor, DeadlineContentArguments>(),
    OnComponentClickListener {

    private var filters: List<FilterItem> = emptyList()

    /**
     * Index-aligned with filters, because moduleFilter reads it by filter position; viewCreated
     * replaces both together.
     */
    private var filterSelection: Array<Boolean> = emptyArray()

    // Keeps only items of the selected modules; with no selection the list is returned unchanged
    private val moduleFilter: (List<ComponentData>) -> List<ComponentData> = { list ->
        val moduleIds = filters.filterIndexed { index, _ -> filterSelection[index] }.map { it.moduleId }
        if (moduleIds.isNotEmpty()) {
            list.filter {
                val moduleId = (it.data[ModuleComponent::class.java] as? ModuleComponent)?.moduleId
                moduleIds.contains(moduleId)
            }
        } else {
            list
        }
    }

    override fun viewCreated() {
        super.viewCreated()
        arguments?.let {
            view.setTitle(it.title)
            filters = interactor.getFilters(it.items)
            filterSelection = Array(filters.size) { false }
            // The filter menu item is shown only when there are two or more filters.
            if (filters.size > 1) {
                view.showFilterMenuItem()
            } else {
                view.hideFilterMenuItem()
            }
        }
    }

    override fun showed() {
        super.showed()
        // Refills the list with the current selection each time the screen is shown.
        onFilterChanged()
    }

    override fun onComponentClick(item: ComponentData, argument: String?) {
        val typeComponent = item.data[TypeStringComponent::class.java] as? TypeStringComponent
        val type = typeComponent?.type
        if (type != null) {
            val idComponent = item.data[IdComponent::class.java] as? IdComponent
            // Items that have a type but lack an id or a module id are ignored.
            val id = idComponent?.id ?: return
            val moduleId = (item.data[ModuleComponent::class.java] as? ModuleComponent)?.moduleId ?: return
            val statusComponent = item.data[StatusComponent::class.java] as? StatusComponent
            // The NEW badge and IsNewComponent are removed from the item in place before
            // navigating, so the item stops counting as new.
            statusComponent?.statusMaterials?.remove(StatusMaterial.NEW)
            item -= IsNewComponent
            // Types other than these two only clear the new state.
            when (type) {
                "learning_program" -> router.startLearningProgramScreen(moduleId, id)
                "learning_track" -> router.navigate(ProfileAndroidRouter.toLearningItem(moduleId, id, null))
            }
        }
    }

    fun onFilterMenuItemClick() {
        view.showFilterDialog(filters, filterSelection) { booleans ->
            // Selecting every filter is treated as selecting none
            if (booleans.all { it }) {
                // For example, with three filters, checking all three leaves [false,false,false],
                // which shows every item and the normal filter icon.
                booleans.forEachIndexed { index, _ -> booleans[index] = false }
            }
            filterSelection = booleans
            onFilterChanged()
        }
    }

    private fun onFilterChanged() {
        // Filtering always starts from the full argument list, so clearing a selection brings back
        // the items it had dropped.
        val content = arguments.items
        val filteredContent = moduleFilter(content)
        view.setItems(filteredContent)
        // The applied marker on the icon tracks whether any filter is selected.
        if (filterSelection.any { it }) {
            view.setFilterApplied()
        } else {
            view.setFilterNormal()
        }
    }
}
