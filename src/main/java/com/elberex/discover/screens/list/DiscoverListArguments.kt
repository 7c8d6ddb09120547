package com.elberex.discover.screens.list

import com.elberex.core.data.ComponentData
import com.elberex.screens.ScreenArguments

/** One tab of the feed: its [title], its materials and the tag selected when it opens. */
class DiscoverListArguments(
    val title: String,
    val items: List<ComponentData>,
    val tag: String? = null
) : ScreenArguments
