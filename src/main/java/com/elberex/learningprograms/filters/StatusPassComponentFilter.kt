/*
 * Filters by the statuses of the chosen StatusOption arguments, matching them against each item's
 * StatusComponent. createOptions builds a multiple-choice group of five statuses with labels from
 * app resources. Options compare by status alone, so a chosen option equals a newly built one
 * whatever its label.
 */
package com.elberex.learningprograms.filters

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.StatusComponent
import com.elberex.core.providers.filter.Filter
import com.elberex.core.providers.filter.FilterGroup
import com.elberex.core.providers.filter.FilterOption
import com.elberex.learning_programs.R_2

/**
 * Keeps the programs of the legacy list that have one of the chosen statuses (assigned, in
 * progress, on review, failed, passed); none chosen keeps all.
 */
class StatusPassComponentFilter : Filter<ComponentData> {

    class StatusOption(name: String, val status: StatusMaterial) : FilterOption(name) {
        override fun equals(other: Any?): Boolean = other is StatusOption && other.status == status
        override fun hashCode(): Int = status.hashCode()
    }

    override fun apply(items: List<ComponentData>, arguments: List<FilterOption>): List<ComponentData> {
        // Arguments of other option types are ignored.
        val statuses = arguments.filterIsInstance<StatusOption>().map { it.status }
        // With no status chosen, the list is returned as given.
        if (statuses.isEmpty()) return items
        // An item without a StatusComponent has no statuses, so it is dropped once any status is
        // chosen.
        return items.filter { item ->
            val own = (item.data[StatusComponent::class.java] as? StatusComponent)?.statusMaterials.orEmpty()
            // One match is enough: an item with IN_PROGRESS and ON_CHECKING stays when only
            // ON_CHECKING is chosen.
            own.any { it in statuses }
        }
    }

    override fun createOptions(items: List<ComponentData>): FilterGroup {
        val context = BaseApp.getApplication()
        return FilterGroup(
            title = context.getString(R_2.string.core_filter_status_title_text),
            description = null,
            type = FilterGroup.Type.Multiple(),
            options = listOf(
                StatusOption(context.getString(R_2.string.common_assigned_fem_gen_status_text), StatusMaterial.ASSIGNED),
                StatusOption(context.getString(R_2.string.common_in_progress_status_text), StatusMaterial.IN_PROGRESS),
                StatusOption(context.getString(R_2.string.common_under_check_status_text), StatusMaterial.ON_CHECKING),
                StatusOption(context.getString(R_2.string.common_failed_fem_gen_status_text), StatusMaterial.FAILURE),
                StatusOption(context.getString(R_2.string.common_passed_fem_gen_status_text), StatusMaterial.SUCCESS)
            )
        )
    }
}
