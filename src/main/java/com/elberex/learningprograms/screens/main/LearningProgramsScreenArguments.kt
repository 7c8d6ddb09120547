package com.elberex.learningprograms.screens.main

import com.elberex.core.providers.filter.FilterController
import com.elberex.screens.ScreenArguments

/**
 * The legacy programs list: of one category ([categoryId], -1 for all) starting from the filters
 * of the list it was opened from; [isRoot] is false for a category opened from the home list.
 */
class LearningProgramsScreenArguments(
    val categoryId: Int = -1,
    val filterController: FilterController<*>? = null,
    val isRoot: Boolean = true
) : ScreenArguments
