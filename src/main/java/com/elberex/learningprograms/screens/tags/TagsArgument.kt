package com.elberex.learningprograms.screens.tags

import com.elberex.screens.ScreenArguments

/** The tags of a category ([categoryId] -1: of every category); the chosen tag goes to [callback]. */
class TagsArgument(
    val categoryId: Int,
    val callback: (String) -> Unit
) : ScreenArguments
