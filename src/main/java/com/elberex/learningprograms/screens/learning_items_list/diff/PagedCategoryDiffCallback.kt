package com.elberex.learningprograms.screens.learning_items_list.diff

import androidx.recyclerview.widget.DiffUtil
import com.elberex.learningprograms.screens.learning_items_list.model.LearningCategoryUiModel

/** Rows are the same category by id; unchanged when the category and its items are equal. */
class PagedCategoryDiffCallback : DiffUtil.ItemCallback<LearningCategoryUiModel>() {
    override fun areItemsTheSame(oldItem: LearningCategoryUiModel, newItem: LearningCategoryUiModel): Boolean =
        oldItem.category.id == newItem.category.id

    override fun areContentsTheSame(oldItem: LearningCategoryUiModel, newItem: LearningCategoryUiModel): Boolean =
        oldItem.category == newItem.category && oldItem.snapshot == newItem.snapshot
}
