package com.elberex.tasks.data.models

import com.elberex.core.data.api.Meta

/**
 * Paging of the answers history, and whether any answer's status changed since last seen.
 */
data class MetaAnswersModel(
    val hasChangedStatuses: Boolean = false,
    val pagination: Meta.Pagination = Meta.Pagination()
)
