package com.elberex.results.deeplinks

import com.elberex.core.parser.Deeplink
import com.elberex.core.parser.LinkParser

/**
 * Reads the segments after the module in the order ResultsFormatter writes them: the tab, then the
 * optional numeric id; the filter and its module come from the query. An unknown tab gives the
 * learning list, an unknown filter none.
 */
class ResultsParser : LinkParser<ResultsParsedData> {
    override fun parse(deeplink: Deeplink): ResultsParsedData {
        val segment = deeplink.nextSegmentOrNull
        val tab = WebUrlConsts.Tab.values().firstOrNull { it.segment == segment } ?: WebUrlConsts.Tab.LEARNING
        val id = if (segment != null && tab.segment == segment) deeplink.nextSegmentOrNull?.toIntOrNull() else null
        val filter = deeplink.getQueryOrNull(WebUrlConsts.QUERY_FILTER)
            ?.let { name -> WebUrlConsts.Filter.values().firstOrNull { it.name == name } }
        return ResultsParsedData(
            deeplink = deeplink,
            tab = tab,
            id = id,
            filter = filter,
            filterModuleId = filter?.let { deeplink.getQueryOrNull(WebUrlConsts.QUERY_FILTER_MODULE_ID)?.toIntOrNull() }
        )
    }
}
