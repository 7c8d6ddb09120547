package com.elberex.core.providers

import com.elberex.core.app.BaseApp
import com.elberex.core.data.ContentTypeConverter
import com.elberex.core.services.ModuleDescriptionProvider
import javax.inject.Inject

/**
 * Turns the content types and modules found in a list into filter choices titled by their
 * module; pairs whose module has no description (or no title) give no choice.
 */
open class FilterByContentTypeProvider @Inject constructor() {

    private val moduleDescriptionProvider by lazy {
        BaseApp.getApplication().assembly.getInstance(ModuleDescriptionProvider::class.java)
    }

    fun getFilters(filters: List<FilterContentByModuleId>): List<FilterItem> =
        filters.distinct().mapNotNull { filter ->
            val description = filter.moduleId?.let { moduleDescriptionProvider.getModuleDescription(it) }
                ?: ContentTypeConverter().toModuleType(filter.contentType)
                    ?.let { moduleDescriptionProvider.getModuleDescription(it) }
            description?.title?.takeIf { it.isNotEmpty() }?.let { FilterItem(filter.moduleId ?: description.id, filter.contentType, it) }
        }
}
