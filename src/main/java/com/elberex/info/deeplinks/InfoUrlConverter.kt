package com.elberex.info.deeplinks

import com.elberex.core.parser.ApplicationState
import com.elberex.core.parser.Url
import com.elberex.core.parser.UrlConverter

/**
 * Rewrites public "/infos[/{category}[/{material}]]" paths into info module links; an interactive
 * category opens its catalog.
 */
class InfoUrlConverter : UrlConverter(INFOS) {

    companion object {
        const val INFOS = "infos"
    }

    override fun convert(url: Url, state: ApplicationState): Url? {
        val moduleId = supportConfiguration?.id ?: return null
        val newUrl = Url(webUrl)
        newUrl.addPathSegments(type, moduleId.toString())
        when {
            url.like("/$INFOS/{int}/{int}") ->
                newUrl.addPathSegments(WebUrlConsts.SEGMENT_CATEGORY, url.pathSegments[1], WebUrlConsts.SEGMENT_MATERIAL, url.pathSegments[2])
            url.like("/$INFOS/{int}") ->
                newUrl.addPathSegments(WebUrlConsts.SEGMENT_CATEGORY, url.pathSegments[1])
            url.like("/$INFOS") -> Unit
            else -> return null
        }
        if (state != ApplicationState.KILLED_APP) newUrl.addQuery(WebUrlConsts.QUERY_CLEAR_STACK, true)
        return newUrl
    }
}
