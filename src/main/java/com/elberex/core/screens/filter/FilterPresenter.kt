/*
 * Turns a filter controller's groups into one flat list of component rows, lets the user pick
 * options, and hands the picked options back through the router. viewCreated and onClearClick
 * rebuild sourceItems with mapFilterToComponentData, which also fills availabilityMap under the
 * same group index each option row carries as its ParentIdComponent. Each click on a row is passed
 * to the view for selection, then invalidateAvailability re-runs every group's predicate against
 * the current selection to enable or disable rows. onDoneClick writes the selection from
 * getSelectedOptions back into the controller before navigating back, and destroy cancels the
 * scope used for custom-state clicks.
 */
package com.elberex.core.screens.filter

import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsCheckedComponent
import com.elberex.core.data.IsEnabledComponent
import com.elberex.core.data.IsMultipleChoiceComponent
import com.elberex.core.data.IsNecessarilyComponent
import com.elberex.core.data.IsSelectedComponent
import com.elberex.core.data.ItemComponent
import com.elberex.core.data.ParentIdComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeIdComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.providers.filter.FilterGroup
import com.elberex.core.providers.filter.FilterOption
import com.elberex.core.screens.BaseRouter
import com.elberex.screens.ResultScreenArguments
import com.elberex.screens.types.base.interactor.Interactor
import com.elberex.screens.types.base.presenter.Presenter
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class FilterPresenter : Presenter<BaseRouter, FilterAndroidView, Interactor, FilterScreenArguments>(),
    OnComponentClickListener {

    companion object {
        /**
         * Argument sent with a click to mean "reset this row" rather than "select it";
         * FilterSelectOptionHolder sends it from its clear button.
         */
        const val ClickClear = "clear"
    }

    /**
     * Every row the view shows, in order: a header per non-toggle group, then its option rows,
     * then a description row. The same list is passed to view.setItems, and the presenter edits
     * row components in place.
     */
    private val sourceItems: MutableList<ComponentData> = mutableListOf()
    /**
     * Availability predicate per group, keyed by the group index stored in each option row's
     * ParentIdComponent; entries are overwritten whenever the rows are rebuilt.
     */
    private val availabilityMap: MutableMap<Int, (option: FilterOption, options: List<FilterOption>) -> Boolean> =
        mutableMapOf()
    /**
     * Scope for clicks on custom-state options; cancelled in destroy.
     */
    private val coroutineScope = MainScope()

    override fun viewCreated() {
        super.viewCreated()
        arguments?.let {
            sourceItems.clear()
            // Options the controller already holds decide which rows start selected.
            sourceItems.addAll(
                mapFilterToComponentData(
                    it.filterController.createOptions(),
                    it.filterController.arguments
                )
            )
        }
        arguments.filterTitle?.let { view.setTitle(it) }
        /**
         * Create new arguments list
         */
        arguments.filterController.arguments =
            arguments.filterController.arguments.toList()
        // The initial menu state comes from the controller; later updates come from
        // getSelectedOptions.
        view.updateMenuOptions(arguments.filterController.hasFilters())
        view.setItems(sourceItems)
    }

    override fun destroy() {
        super.destroy()

        coroutineScope.cancel()
    }

    /**
     * Only rows with a ParentIdComponent react, so clicks on header and description rows do
     * nothing. A null argument selects the row within its group, and ClickClear resets a selected
     * custom-state option; both paths then re-check availability.
     */
    override fun onComponentClick(item: ComponentData, argument: String?) {
        (item.data[ParentIdComponent::class.java] as? ParentIdComponent)?.id?.let { id ->
            if (argument == null) {
                (item.data[ItemComponent::class.java] as? ItemComponent)?.value?.let { itemComponent ->
                    if (itemComponent is FilterOption.CustomState) {
                        // Custom-state options go through the suspending onComponentClickSuspend
                        // instead of a direct selection in the group.
                        coroutineScope.launch {
                            onComponentClickSuspend(itemComponent, this@FilterPresenter, item, id)
                        }
                    } else {
                        view.setSelectedInGroup(item, id)
                    }
                } ?: kotlin.run {
                    // A row with no ItemComponent value is still selected within its group.
                    view.setSelectedInGroup(item, id)
                }
            } else if (argument == ClickClear) {
                if (item.contains(IsSelectedComponent)) {
                    (item.data[ItemComponent::class.java] as? ItemComponent)?.value?.let { itemComponent ->
                        if (itemComponent is FilterOption.CustomState) {
                            // Clearing drops the custom state and deselects the row; a clear on a
                            // non-custom option changes nothing.
                            itemComponent.state = null
                            view.setSelectedInGroup(item, id, false)
                        }
                    }
                }
            }
            invalidateAvailability()
        }
    }

    /**
     * Returns the options that count as an active filter. Rows are grouped by parent id, and a
     * group is dropped when each of its rows has IsNecessarilyComponent, IsMultipleChoiceComponent
     * and IsSelectedComponent. For example, a Multiple group with clearAllSelected and all three
     * options ticked contributes nothing. IsChecked rows, the first option of a Single group, are
     * never returned, so picking that default means no filter for its group.
     */
    private fun getSelectedOptions(): List<FilterOption> {
        return sourceItems.groupBy { (it.data[ParentIdComponent::class.java] as? ParentIdComponent)?.id }
            .flatMap { entry ->
                entry.value.takeUnless {
                    it.all { item ->
                        item.contains(IsNecessarilyComponent) &&
                                item.contains(IsMultipleChoiceComponent) &&
                                item.contains(IsSelectedComponent)
                    }
                } ?: listOf()
            }
            .filter { it.contains(IsSelectedComponent) && !it.contains(IsCheckedComponent) }
            .mapNotNull { (it.data[ItemComponent::class.java] as? ItemComponent)?.value as? FilterOption }
    }

    internal fun invalidateAvailability() {
        // Computed once before the loop, so a row deselected below still counts as selected for
        // predicates later in the same pass.
        val selectedOptions = getSelectedOptions()
        view.updateMenuOptions(selectedOptions.isNotEmpty())
        sourceItems.forEach { data ->
            (data.data[ItemComponent::class.java] as? ItemComponent)?.value?.let { option ->
                if (option is FilterOption) {
                    (data.data[ParentIdComponent::class.java] as? ParentIdComponent)?.id?.let { parentId ->
                        availabilityMap[parentId]?.let { predicate ->
                            val newValue = predicate(option, selectedOptions)
                            val oldValue = data.contains(IsEnabledComponent)
                            if (newValue) {
                                data += IsEnabledComponent
                            } else {
                                // A disabled row also loses its selection, so the next
                                // getSelectedOptions call no longer returns it.
                                data -= IsEnabledComponent
                                data -= IsSelectedComponent
                            }
                            // The view is notified only when the enabled state flips; a row that
                            // stays disabled is not redrawn.
                            if (newValue != oldValue) {
                                view.notifyItemChanged(data)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the rows group by group and flattens them. For example, groups [A with 2 options, B
     * empty, C Toggle with 1 option] give A's header, two option rows and description under index
     * 0, nothing for B, then C's option row and description under index 1 with no header.
     */
    private fun mapFilterToComponentData(
        list: List<FilterGroup>,
        selected: List<FilterOption>
    ): List<ComponentData> {
        // Only groups with options get an index
        var groupIndex = 0
        return list.map { group ->
            if (group.options.isEmpty()) mutableListOf()
            else mutableListOf<ComponentData>().apply {
                val type = group.type
                if (type !is FilterGroup.Type.Toggle) {
                    add(
                        ComponentData {
                            +IdComponent(groupIndex)
                            +TitleComponent(group.title.orEmpty())
                            +TypeIdComponent(0)
                        }
                    )
                }
                // Stored under groupIndex, matching the ParentIdComponent added to each option row
                // below.
                availabilityMap[groupIndex] = group.availabilityProvider
                val options = group.options.mapIndexed { innerIndex, option ->
                    ComponentData {
                        +IdComponent(innerIndex)
                        +TitleComponent(option.title)
                        // indexOf matches by equals and takes the first equal entry in selected.
                        selected.indexOf(option)
                            .takeIf { it != -1 }
                            ?.let { matchIndex ->
                                if (option is FilterOption.CustomState) {
                                    // A custom-state option takes the matching entry from selected
                                    // as its state, and is marked selected only if that leaves
                                    // isSelected true.
                                    option.state = selected[matchIndex]
                                    if (option.isSelected) {
                                        +IsSelectedComponent
                                    }
                                } else {
                                    +IsSelectedComponent
                                }
                            }
                        if (group.availabilityProvider(option, selected)) {
                            +IsEnabledComponent
                        }
                        // Option row type ids: 1 single, 2 multiple, 3 toggle, 5 select. Headers
                        // use 0 and descriptions use 4. Other group types give the option row no
                        // type id.
                        when (type) {
                            is FilterGroup.Type.Single -> 1
                            is FilterGroup.Type.Multiple -> 2
                            is FilterGroup.Type.Toggle -> 3
                            is FilterGroup.Type.Select -> 5
                            else -> null
                        }?.let { +TypeIdComponent(it) }
                        +ParentIdComponent(groupIndex)
                        +ItemComponent(option)
                        // The first option of a Single group is its default: it is selected below
                        // when no other option is.
                        if (type is FilterGroup.Type.Single && innerIndex == 0) {
                            +IsCheckedComponent
                        }
                        if (type is FilterGroup.Type.Multiple) {
                            +IsMultipleChoiceComponent
                            if (type.clearAllSelected) {
                                +IsNecessarilyComponent
                            }
                        }
                    }
                }
                // For example, a Single group with nothing in selected gets its first option
                // selected here.
                if (options.none { it.contains(IsSelectedComponent) }) {
                    options.find { it.contains(IsCheckedComponent) }?.let { it += IsSelectedComponent }
                }
                // With clearAllSelected, ticking every option means the same as ticking none, so
                // all are unticked; a one-option group is left as it is.
                if (type is FilterGroup.Type.Multiple && type.clearAllSelected && options.size > 1) {
                    if (options.all { it.contains(IsMultipleChoiceComponent) && it.contains(IsSelectedComponent) }) {
                        options.forEach { it -= IsSelectedComponent }
                    }
                }
                addAll(options)
                add(
                    ComponentData {
                        +TitleComponent(group.description.orEmpty())
                        +TypeIdComponent(4)
                    }
                )
                // Advanced only for groups that have options, so indices stay contiguous.
                groupIndex++
            }
        }.flatten()
    }

    fun onDoneClick() {
        // Stores the current selection in the controller, which is then returned to the previous
        // screen.
        arguments.filterController.arguments = getSelectedOptions()
        router.backWithResult(
            FilterResultArguments(
                filterController = arguments.filterController
            )
        )
    }

    fun onClearClick() {
        arguments?.let {
            // Rebuilds every row with no prior selection, so each group falls back to its
            // defaults; the controller's stored options change only in onDoneClick.
            sourceItems.clear()
            sourceItems.addAll(
                mapFilterToComponentData(it.filterController.createOptions(), emptyList())
            )
        }
        view.updateMenuOptions(false)
        view.setItems(sourceItems)
    }

    override fun setResultArguments(arguments: ResultScreenArguments?) {
        super.setResultArguments(arguments)
    }

}
