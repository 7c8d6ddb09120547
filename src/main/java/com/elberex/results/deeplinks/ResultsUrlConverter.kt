/*
 * Builds the module's own link from the web base, the type and the id of the support
 * configuration, then adds the tab segment and, for a KPI, its id. When there is no configuration,
 * or the path matches none of the patterns, the result is null and nothing is built.
 */
package com.elberex.results.deeplinks

import com.elberex.core.parser.ApplicationState
import com.elberex.core.parser.BaseWebUrlConsts
import com.elberex.core.parser.Url
import com.elberex.core.parser.UrlConverter

/**
 * Rewrites the public results paths into the module's internal links: `/results` (the learning
 * list), `/results/learning`, `/results/certificates`, `/results/kpi` and `/results/kpi/{id}` (a
 * KPI's details).
 */
class ResultsUrlConverter : UrlConverter(RESULTS) {

    companion object {
        const val RESULTS = "results"
    }

    override fun convert(url: Url, state: ApplicationState): Url? {
        val moduleId = supportConfiguration?.id?.toString() ?: return null
        val newUrl = Url(webUrl).addPathSegments(type, moduleId)
        val learning = WebUrlConsts.Tab.LEARNING.segment
        val certificates = WebUrlConsts.Tab.CERTIFICATES.segment
        val kpi = WebUrlConsts.Tab.KPI.segment
        // The KPI path with an id is checked first. pathSegments[2] is the number after "kpi", so
        // /results/kpi/7 ends in kpi/7.
        when {
            url.like("/$RESULTS/$kpi/{int}") -> newUrl.addPathSegments(kpi, url.pathSegments[2])
            url.like("/$RESULTS/$kpi") -> newUrl.addPathSegments(kpi)
            url.like("/$RESULTS/$certificates") -> newUrl.addPathSegments(certificates)
            url.like("/$RESULTS/$learning") || url.like("/$RESULTS") -> newUrl.addPathSegments(learning)
            else -> return null
        }
        // The clear-stack query is added in every application state except KILLED_APP.
        if (state != ApplicationState.KILLED_APP) {
            newUrl.addQuery(BaseWebUrlConsts.QUERY_CLEAR_STACK, true)
        }
        return newUrl
    }
}
