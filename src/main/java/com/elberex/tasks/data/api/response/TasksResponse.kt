/*
 * Holds the reply for one page of tasks: a success part with the tasks and their paging meta, or
 * an error part; either may be null.
 */
package com.elberex.tasks.data.api.response

import com.elberex.common_api.data.network.ErrorDto
import com.elberex.common_api.data.network.MetaDto
import com.google.gson.annotations.SerializedName

/** A page of tasks. */
class TasksResponse(
    @SerializedName("success")
    val success: Tasks? = null,
    @SerializedName("error")
    val error: ErrorDto? = null
) {
    class Tasks(
        @SerializedName("tasks")
        val tasks: List<TaskDto>? = null,
        @SerializedName("meta")
        val meta: MetaDto? = null
    )
}
