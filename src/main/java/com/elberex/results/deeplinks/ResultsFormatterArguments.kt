package com.elberex.results.deeplinks

import com.elberex.core.parser.RouterFormatterArguments

/**
 * A link into the results module: its tab, for the learning tab a filter (and the module it
 * applies to), for the KPI tab a KPI to open; isFullScreenOpening opens it on its own over the
 * current screen, isRoot says the caller opens it as the root of the module.
 */
class ResultsFormatterArguments(
    moduleId: Int,
    val tab: WebUrlConsts.Tab,
    val filter: WebUrlConsts.Filter? = null,
    val moduleIdFilter: Int? = null,
    val kpiId: Int? = null,
    val isFullScreenOpening: Boolean = false,
    val isRoot: Boolean = false
) : RouterFormatterArguments(moduleId) {

    val filterModuleId: Int? get() = moduleIdFilter

    val singleScreen: Boolean get() = isFullScreenOpening

    val id: Int? get() = kpiId
}
