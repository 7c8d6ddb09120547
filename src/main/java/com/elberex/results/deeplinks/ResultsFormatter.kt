/*
 * Builds a results deep link by adding a tab path segment, optional filter queries, a
 * single-screen flag and an optional trailing id to the given Url, then returns it as a string.
 */
package com.elberex.results.deeplinks

import com.elberex.core.parser.RouterFormatter
import com.elberex.core.parser.Url

class ResultsFormatter :
    RouterFormatter<ResultsFormatterArguments>() {

    override fun formatArguments(data: ResultsFormatterArguments, url: Url): String {

        when(data.tab){
            WebUrlConsts.Tab.LEARNING -> url.addPathSegment("learning")
            WebUrlConsts.Tab.CERTIFICATES -> url.addPathSegment("certificates")
            WebUrlConsts.Tab.KPI -> url.addPathSegment("kpi")
        }
        // filter_module_id is written only inside the filter branch, so a module id without a
        // filter is dropped.
        data.filter?.let { filter ->
            url.addQuery("filter", filter.name)
            data.filterModuleId?.let {id ->
                url.addQuery("filter_module_id", id.toString())
            }
        }
        if (data.singleScreen){
            url.addQuery(WebUrlConsts.QUERY_IS_SINGLE_SCREEN, true)
        }
        // The id segment follows the tab segment, so tab KPI with id 5 ends in kpi/5.
        data.id?.let { id -> url.addPathSegment(id.toString()) }
        return url.getStringUrl()
    }
}
