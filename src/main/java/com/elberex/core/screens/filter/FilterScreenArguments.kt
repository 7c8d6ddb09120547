package com.elberex.core.screens.filter

import com.elberex.core.providers.filter.FilterController
import com.elberex.screens.ScreenArguments

/**
 * The filter to edit and, optionally, the title of the filter screen.
 */
class FilterScreenArguments(
    filter: FilterController<*>,
    val filterTitle: String? = null
) : ScreenArguments {

    val filterController: FilterController<*> = filter
}
