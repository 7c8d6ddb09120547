package com.elberex.learningprograms.screens.learning_items_list.model

import com.elberex.categories.data.model.TagModel

/** A tag above the learning items list; [selected] when the list is narrowed to it. */
data class TagUiModel(val tag: TagModel, val selected: Boolean)
