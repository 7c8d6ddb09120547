package com.elberex.results.screens.main

import com.elberex.results.deeplinks.WebUrlConsts
import com.elberex.screens.ScreenArguments

/**
 * The tab to open first ("learning", "kpi" or "certificates") and the filter of the learning list
 * with the module it applies to.
 */
class MainResultsScreenArguments(
    val tab: WebUrlConsts.Tab = WebUrlConsts.Tab.LEARNING,
    val filter: WebUrlConsts.Filter? = null,
    val filterModuleId: Int? = null
) : ScreenArguments
