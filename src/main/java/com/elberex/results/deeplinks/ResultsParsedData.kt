package com.elberex.results.deeplinks

import com.elberex.core.parser.Deeplink
import com.elberex.core.parser.ParsedData

/**
 * What a results link asks for: a tab (the learning list by default), the KPI to open on the KPI
 * tab, and the filter of the learning list with the module it applies to.
 */
class ResultsParsedData(
    deeplink: Deeplink,
    val tab: WebUrlConsts.Tab = WebUrlConsts.Tab.LEARNING,
    val id: Int? = null,
    val filter: WebUrlConsts.Filter? = null,
    val filterModuleId: Int? = null
) : ParsedData(deeplink)
