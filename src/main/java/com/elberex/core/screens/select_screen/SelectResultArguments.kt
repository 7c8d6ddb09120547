package com.elberex.core.screens.select_screen

import com.elberex.screens.ResultScreenArguments

/**
 * The chosen item ([id], [title]) for the field known by [parentId].
 */
class SelectResultArguments(
    val parentId: Int,
    val id: Int,
    val title: String
) : ResultScreenArguments()
