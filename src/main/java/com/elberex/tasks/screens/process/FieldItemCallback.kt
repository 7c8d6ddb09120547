package com.elberex.tasks.screens.process

import androidx.recyclerview.widget.DiffUtil
import com.elberex.tasks.data.model.FieldModel

/**
 * Fields of a task are the same by id; their contents by equality.
 */
class FieldItemCallback : DiffUtil.ItemCallback<FieldModel>() {
    override fun areItemsTheSame(oldItem: FieldModel, newItem: FieldModel): Boolean = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: FieldModel, newItem: FieldModel): Boolean = oldItem == newItem
}
