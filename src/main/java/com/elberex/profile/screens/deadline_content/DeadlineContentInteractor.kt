/*
 * Builds the deadline screen's filter choices only from the items it is given, without any storage
 * or network call.
 */
package com.elberex.profile.screens.deadline_content

import com.elberex.core.data.ComponentData
import com.elberex.core.data.ModuleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.providers.FilterItem
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/** The filters of the content with a passing date: one per module its items come from. */
class DeadlineContentInteractor @Inject constructor() : Interactor() {

    /**
     * Items without a ModuleComponent give no filter, and a missing type becomes an empty string.
     * distinctBy keeps the first entry for each moduleId, so items from modules 5, 5 and 7 give
     * two filters, and module 5 takes the type of its first item.
     */
    fun getFilters(items: List<ComponentData>): List<FilterItem> =
        items.mapNotNull { item ->
            val module = item.data[ModuleComponent::class.java] as? ModuleComponent ?: return@mapNotNull null
            val type = (item.data[TypeStringComponent::class.java] as? TypeStringComponent)?.type.orEmpty()
            FilterItem(module.moduleId, type, module.moduleName)
        }.distinctBy { it.moduleId }
}
