package com.elberex.core.screens.details_bottom_sheet

import com.elberex.screens.ScreenArguments

/**
 * The title and the markdown description the details sheet shows.
 */
class BottomSheetDetailsArguments(
    val title: String,
    val description: String
) : ScreenArguments
