package com.elberex.profile.data.models

import com.elberex.common.features.configuration.configuration.data.repository.ModuleType

/**
 * A kind of content the global search looks in: its module type and the tab title (null when the
 * tab takes its default name).
 */
class SearchModuleType(
    val type: ModuleType,
    val title: String?
) {
    val moduleType: ModuleType
        get() = type
    val name: String?
        get() = title
}
