package com.elberex.tasks.screens.tasks.data

import com.elberex.tasks.data.model.TaskModel
import com.elberex.tasks.data.models.CategoryModel

/**
 * A task of the list with the category it is shown under.
 */
data class TaskListUIModel(
    val task: TaskModel,
    val category: CategoryModel
)
