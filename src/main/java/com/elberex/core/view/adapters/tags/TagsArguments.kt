package com.elberex.core.view.adapters.tags

import com.elberex.core.data.ComponentData
import com.elberex.screens.ScreenArguments

/**
 * The tags to show on the tags screen, its title, whether a tag can be picked and what to do
 * with the picked tag.
 */
class TagsArguments(
    val title: String?,
    val items: List<ComponentData>,
    val isSelectableTags: Boolean = true,
    val listener: (ComponentData) -> Unit
) : ScreenArguments
