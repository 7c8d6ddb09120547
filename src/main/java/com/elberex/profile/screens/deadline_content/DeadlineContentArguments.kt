package com.elberex.profile.screens.deadline_content

import com.elberex.core.data.ComponentData
import com.elberex.screens.ScreenArguments

/** The screen's title and the widget's items it lists. */
class DeadlineContentArguments(
    val title: String,
    val items: List<ComponentData>
) : ScreenArguments
