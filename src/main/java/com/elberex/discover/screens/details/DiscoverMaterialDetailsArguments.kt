package com.elberex.discover.screens.details

import com.elberex.screens.ScreenArguments

/** The material to show ([materialId]) and the category it was opened from (0: any). */
class DiscoverMaterialDetailsArguments(
    val materialId: Int = 0,
    val categoryId: Int = 0
) : ScreenArguments
