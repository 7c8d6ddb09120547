package com.elberex.info.deeplinks

import com.elberex.core.app.BaseApp
import com.elberex.core.parser.ApplicationState
import com.elberex.core.parser.Url
import com.elberex.core.parser.UrlConverter
import com.elberex.info.data.providers.InfoCompoundProvider

/**
 * Rewrites public "/infos[/{category}[/{material}]]" (or "/infos/{material}") paths into info
 * module links; an interactive category opens its catalog.
 */
class InfoUrlConverter : UrlConverter(INFOS) {

    companion object {
        const val INFOS = "infos"
    }

    private val provider: InfoCompoundProvider by lazy {
        BaseApp.getApplication().assembly.getInstance(InfoCompoundProvider::class.java)
    }

    override fun convert(url: Url, state: ApplicationState): Url? {
        val moduleId = supportConfiguration?.id ?: return null
        val newUrl = Url(webUrl)
        newUrl.addPathSegments(type, moduleId.toString())
        when {
            url.like("/$INFOS/{int}/{int}") ->
                newUrl.addPathSegments(WebUrlConsts.SEGMENT_CATEGORY, url.pathSegments[1], WebUrlConsts.SEGMENT_MATERIAL, url.pathSegments[2])
            // An id the device knows as a material's (and not a category's) opens that material.
            url.like("/$INFOS/{int}") -> url.pathSegments[1].let { id ->
                val materialCategoryId = provider.getCategoryIdByMaterialId(id.toInt())?.takeIf { provider.getCategory(id.toInt()) == null }
                if (materialCategoryId == null) newUrl.addPathSegments(WebUrlConsts.SEGMENT_CATEGORY, id)
                else newUrl.addPathSegments(WebUrlConsts.SEGMENT_CATEGORY, materialCategoryId.toString(), WebUrlConsts.SEGMENT_MATERIAL, id)
            }
            url.like("/$INFOS") -> Unit
            else -> return null
        }
        if (state != ApplicationState.KILLED_APP) newUrl.addQuery(WebUrlConsts.QUERY_CLEAR_STACK, true)
        return newUrl
    }
}
