package com.elberex.core.screens.filter

import com.elberex.core.providers.filter.FilterController
import com.elberex.screens.ResultScreenArguments

/**
 * Handed back by the filter screen when the user applies it: the filter, holding the chosen
 * options in its arguments.
 */
class FilterResultArguments(
    val filterController: FilterController<*>
) : ResultScreenArguments()
