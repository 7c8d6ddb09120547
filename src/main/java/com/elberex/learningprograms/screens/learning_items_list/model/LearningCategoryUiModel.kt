package com.elberex.learningprograms.screens.learning_items_list.model

import com.elberex.categories.data.model.CategoryModel
import com.elberex.learningprograms.data.models.LearningItemModel
import kotlinx.coroutines.flow.Flow

/** One row of the learning items list: a category and the flow of its items. */
class LearningCategoryUiModel(
    val category: CategoryModel,
    val items: Flow<List<LearningItemModel>>,
    /** The items at the time the row was made (the row's flow starts with them). */
    val snapshot: List<LearningItemModel>
) {
    /** The category's name. */
    val name: String
        get() = category.name
}
