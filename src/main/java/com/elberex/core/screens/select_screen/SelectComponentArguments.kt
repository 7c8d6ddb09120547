package com.elberex.core.screens.select_screen

import com.elberex.screens.ScreenArguments

/**
 * Where the selection starts: the group or item [id] to open (equal to [parentId] at the top
 * level), the [parentId] of the field being filled and the screen [title].
 */
class SelectComponentArguments(
    val id: Int?,
    val parentId: Int,
    val title: String
) : ScreenArguments
