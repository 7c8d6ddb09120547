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
            // The app's own link (/infos/{module}/category/{id}/...) names no public page: it stays as it is.
            url.pathSegments.size > 3 -> return null
            url.like("/$INFOS/{int}/{int}") ->
                newUrl.addPathSegments(WebUrlConsts.SEGMENT_CATEGORY, url.pathSegments[1], WebUrlConsts.SEGMENT_MATERIAL, url.pathSegments[2])
            url.like("/$INFOS/{int}") ->
                newUrl.addPathSegments(WebUrlConsts.SEGMENT_CATEGORY, url.pathSegments[1])
            url.like("/$INFOS") -> Unit
            else -> return null
        }
        // As the other modules' links: an item opens over the screen shown, the module's root replaces it.
        if (state != ApplicationState.KILLED_APP) {
            newUrl.addQuery(if (url.pathSegments.size > 1) WebUrlConsts.QUERY_IS_SINGLE_SCREEN else WebUrlConsts.QUERY_CLEAR_STACK, true)
        }
        return newUrl
    }
}
