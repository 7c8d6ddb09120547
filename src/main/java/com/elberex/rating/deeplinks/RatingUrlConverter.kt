/*
 * Rewrites app rating URLs into web URLs built on webUrl, appending the converter's type and the
 * support configuration id as leading path segments. Patterns are tried from most to least
 * specific, and the first match returns; unmatched URLs give null. The state argument only decides
 * whether a single-screen or clear-stack flag is added, and it is skipped when the app is in the
 * killed state.
 */
package com.elberex.rating.deeplinks

import com.elberex.core.app.BaseApp
import com.elberex.core.data.user.UserStorage
import com.elberex.core.parser.ApplicationState
import com.elberex.core.parser.Url
import com.elberex.core.parser.UrlConverter

class RatingUrlConverter: UrlConverter("achievements") {

    companion object {
        private const val BADGES = "badges"
        private const val RATING = "rating"
        private const val USER = "user"
    }

    /**
     * Claims only URLs whose segment is exactly rating.
     */
    override fun forType(segment: String?): Boolean {
        return segment == RATING
    }

    override fun convert(url: Url, state: ApplicationState): Url? {
        if (url like "/rating/badges/{int}") {
            return Url(webUrl).apply {
                // pathSegments[2] is the badge id, so /rating/badges/9 appends badges and 9.
                addPathSegments(type, supportConfiguration?.id.toString(), BADGES, url.pathSegments[2])

                if (state != ApplicationState.KILLED_APP) {
                    addQuery(WebUrlConsts.QUERY_IS_SINGLE_SCREEN, true)
                }
            }
        }
        if (url like "/rating/badges") {
            return Url(webUrl).apply {
                addPathSegments(type, supportConfiguration?.id.toString())
                // With no user in the URL, the badge list is opened for the stored current user.
                addQuery("user_id", BaseApp.application.assembly.getInstance(UserStorage::class.java)
                    .getUser().id.toString())
                if (state != ApplicationState.KILLED_APP) {
                    addQuery(WebUrlConsts.QUERY_IS_SINGLE_SCREEN, true)
                }
            }
        }
        if (url like "/rating/{int}/user/{int}") {
            return Url(webUrl).apply {
                // For /rating/5/user/7 this appends 5 and adds user_id=7.
                addPathSegments(type, supportConfiguration?.id.toString(), url.pathSegments[1])
                addQuery("user_id", url.pathSegments[3])
                if (state != ApplicationState.KILLED_APP) {
                    addQuery(WebUrlConsts.QUERY_IS_SINGLE_SCREEN, true)
                }
            }
        }
        if (url like "/rating/{int}") {
            return Url(webUrl).apply {
                addPathSegments(type, supportConfiguration?.id.toString(), url.pathSegments[1])
                if (state != ApplicationState.KILLED_APP) {
                    // Plain rating screens clear the stack instead of opening as a single screen.
                    addQuery(WebUrlConsts.QUERY_CLEAR_STACK, true)
                }
            }
        }
        if (url like "/rating") {
            return Url(webUrl).apply {
                addPathSegments(type, supportConfiguration?.id.toString())
                if (state != ApplicationState.KILLED_APP) {
                    addQuery(WebUrlConsts.QUERY_CLEAR_STACK, true)
                }
            }
        }
        return null
    }
}
