package com.elberex.attestation.deeplinks

import com.elberex.core.parser.ApplicationState
import com.elberex.core.parser.Url
import com.elberex.core.parser.UrlConverter

/**
 * Rewrites public "/evaluations[/(tests|interviews|competencies)[/{id}]]" paths into evaluations module links.
 * A material opens on its own over a running app; a list clears the stack.
 */
class AttestationUrlConverter : UrlConverter(EVALUATIONS) {

    companion object {
        const val EVALUATIONS = "evaluations"
        private val CATEGORIES = listOf(WebUrlConsts.SEGMENT_TESTS, WebUrlConsts.SEGMENT_INTERVIEWS, WebUrlConsts.SEGMENT_COMPETENCIES)
    }

    override fun convert(url: Url, state: ApplicationState): Url? {
        val moduleId = supportConfiguration?.id ?: return null
        val category = url.pathSegments.getOrNull(1)
        val newUrl = Url(webUrl)
        newUrl.addPathSegments(type, moduleId.toString())
        when {
            category != null && category in CATEGORIES && url.like("/$EVALUATIONS/$category/{int}") -> {
                newUrl.addPathSegments(category, url.pathSegments[2])
                if (state != ApplicationState.KILLED_APP) newUrl.addQuery(WebUrlConsts.QUERY_IS_SINGLE_SCREEN, true)
                return newUrl
            }
            category != null && category in CATEGORIES && url.like("/$EVALUATIONS/$category") ->
                newUrl.addPathSegments(category)
            // The app's own link (/evaluations/{module}/...) names no public page: it stays as it is.
            url.like("/$EVALUATIONS/{int}") -> return null
            url.like("/$EVALUATIONS") -> newUrl.addPathSegments(WebUrlConsts.SEGMENT_TESTS)
            else -> return null
        }
        if (state != ApplicationState.KILLED_APP) newUrl.addQuery(WebUrlConsts.QUERY_CLEAR_STACK, true)
        return newUrl
    }
}
