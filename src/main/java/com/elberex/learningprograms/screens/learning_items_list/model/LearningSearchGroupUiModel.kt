package com.elberex.learningprograms.screens.learning_items_list.model

/** The head of one group of learning search results: its type and how many results it holds. */
data class LearningSearchGroupUiModel(val type: String, val count: Int)
