package com.elberex.tasks.screens.tasks.adapter

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil
import com.elberex.tasks.data.models.CategoryModel
import com.elberex.tasks.screens.tasks.data.TaskListUIModel

/**
 * Rows of the tasks list: category headers are the same by id, tasks by task id; contents by
 * equality.
 */
class TaskDiffCallback : DiffUtil.ItemCallback<Any>() {

    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean = when {
        oldItem is CategoryModel && newItem is CategoryModel -> oldItem.id == newItem.id
        oldItem is TaskListUIModel && newItem is TaskListUIModel -> oldItem.task.id == newItem.task.id
        else -> false
    }

    @SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean = oldItem == newItem
}
