package com.elberex.learningprograms.screens.learning_items_list.diff

import androidx.recyclerview.widget.DiffUtil
import com.elberex.learningprograms.data.models.LearningItemModel

/** Items are the same when kind and id match, unchanged when all their data is equal. */
class LearningItemDiffCallback : DiffUtil.ItemCallback<LearningItemModel>() {
    override fun areItemsTheSame(oldItem: LearningItemModel, newItem: LearningItemModel): Boolean =
        oldItem.id == newItem.id && oldItem.entityType == newItem.entityType

    override fun areContentsTheSame(oldItem: LearningItemModel, newItem: LearningItemModel): Boolean =
        oldItem == newItem
}
