package com.elberex.tasks.data.api.response

import com.elberex.core.data.api.Meta
import com.google.gson.annotations.SerializedName

/** Paging of the answers, and whether any answer's status changed since last seen. */
class MetaAnswers(
    @SerializedName("has_changed_statuses")
    val hasChangedStatuses: Boolean = false,
    @SerializedName("pagination")
    val pagination: Meta.Pagination = Meta.Pagination()
)
