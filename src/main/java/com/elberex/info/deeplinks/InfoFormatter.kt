/*
 * Builds app links and public web links for info items. In both kinds of link, the material id
 * only appears after a category. The interactive catalog id is added as its own segment in the app
 * link, and takes the category's place in the web link.
 */
package com.elberex.info.deeplinks

import com.elberex.core.parser.RouterFormatter
import com.elberex.core.parser.Url

/**
 * Builds info links read by InfoParser, and their public web pages ("infos[/{category}[/{material}]]").
 */
class InfoFormatter : RouterFormatter<InfoFormatterArguments>() {

    override fun formatArguments(data: InfoFormatterArguments, url: Url): String {
        data.categoryId?.let {
            url.addPathSegments(WebUrlConsts.SEGMENT_CATEGORY, it.toString())
            // A material id without a category is left out.
            data.id?.let { id -> url.addPathSegments(WebUrlConsts.SEGMENT_MATERIAL, id.toString()) }
        }
        data.moduleCategoryId?.let { url.addPathSegments(WebUrlConsts.SEGMENT_HTML, it.toString()) }
        // Adds the clear-stack query only for root links.
        if (data.isRoot) url.addQuery(WebUrlConsts.QUERY_CLEAR_STACK, true)
        return url.stringUrl
    }

    override fun formatWebUrl(data: InfoFormatterArguments): String {
        val url = Url(webLink)
        url.addPathSegments(InfoUrlConverter.INFOS)
        (data.categoryId ?: data.moduleCategoryId)?.let { url.addPathSegments(it.toString()) }
        if (data.categoryId != null) data.id?.let { url.addPathSegments(it.toString()) }
        return url.stringUrl
    }
}
