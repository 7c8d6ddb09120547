/*
 * Rewrites incoming web links under my-team into app team links of the form type/id/users/... or
 * type/id/materials, or returns null when no pattern matches. Patterns are tried top to bottom,
 * and the first match wins. Incoming camelCase queries are renamed to the snake_case keys the
 * parser reads. Unless the app was killed, one flag is added: clear-stack for the learning and
 * root pages, and single-screen for all others.
 */
package com.elberex.myteam.deeplinks

import com.elberex.core.app.BaseApp
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.parser.ApplicationState
import com.elberex.core.parser.ApplicationState.KILLED_APP
import com.elberex.core.parser.Url
import com.elberex.core.parser.UrlConverter
import com.elberex.myteam.deeplinks.WebUrlConsts.SEGMENT_BADGES
import com.elberex.myteam.deeplinks.WebUrlConsts.SEGMENT_CHECKING
import com.elberex.myteam.deeplinks.WebUrlConsts.SEGMENT_NULL_USER_ID
import com.elberex.myteam.deeplinks.WebUrlConsts.SEGMENT_USERS

class MyTeamUrlConverter : UrlConverter("team") {

    private val isTabletLazy: Boolean by lazy {
        BaseApp.getApplication().assembly.getNamedInstance(Boolean::class.javaObjectType, IsTablet::class.java)
    }
    private val isTablet: Boolean
        get() = isTabletLazy

    /**
     * Claims only links whose segment is exactly my-team.
     */
    override fun forType(segment: String?): Boolean {
        return segment == MYTEAM
    }

    override fun convert(url: Url, state: ApplicationState): Url? {
        return when {
            // The learning page maps to the materials tab, and its groupId query becomes group_id.
            url.like("$MYTEAM/learning") -> {
                url(type, supportConfiguration?.id.toString(), "materials") {
                    url.queries["groupId"]?.let {
                        addQuery("group_id", it.toString())
                    }
                    if (state != KILLED_APP) {
                        addQuery(WebUrlConsts.QUERY_CLEAR_STACK, true)
                    }
                }
            }
            // In the two-number employee form, the manager id comes first and the employee id
            // second; for example, my-team/employee/5/12/badges becomes users/12/badges with
            // manager_id=5.
            url.like("$MYTEAM/employee/{int}/{int}/badges") -> {
                url(type, supportConfiguration?.id.toString(), SEGMENT_USERS, url.pathSegments[3], SEGMENT_BADGES) {
                    addQuery(WebUrlConsts.QUERY_MANAGER_ID,url.pathSegments[2])
                    if (state != KILLED_APP) {
                        addQuery(WebUrlConsts.QUERY_IS_SINGLE_SCREEN, true)
                    }
                }
            }
            // This is the same as the form above but without badges: my-team/employee/5/12 opens
            // users/12 with manager_id=5.
            url.like("$MYTEAM/employee/{int}/{int}") -> {
                url(type, supportConfiguration?.id.toString(), SEGMENT_USERS, url.pathSegments[3]) {
                    addQuery(WebUrlConsts.QUERY_MANAGER_ID,url.pathSegments[2])
                    if (state != KILLED_APP) {
                        addQuery(WebUrlConsts.QUERY_IS_SINGLE_SCREEN, true)
                    }
                }
            }

            // In the single-number form, index 2 holds the employee id, and the manager and group
            // ids come from the incoming query rather than the path.
            url.like("$MYTEAM/employee/{int}/badges") -> {
                url(type, supportConfiguration?.id.toString(), SEGMENT_USERS, url.pathSegments[2], SEGMENT_BADGES) {
                    url.queries["managerId"]?.let {
                        addQuery("manager_id", it.toString())
                    }
                    url.queries["groupId"]?.let {
                        addQuery("group_id", it.toString())
                    }
                    if (state != KILLED_APP) {
                        addQuery(WebUrlConsts.QUERY_IS_SINGLE_SCREEN, true)
                    }
                }
            }

            url.like("$MYTEAM/employee/{int}") -> {
                url(type, supportConfiguration?.id.toString(), SEGMENT_USERS, url.pathSegments[2]) {
                    url.queries["groupId"]?.let {
                        addQuery("group_id", it.toString())
                    }
                    url.queries["managerId"]?.let {
                        addQuery("manager_id", it.toString())
                    }
                    if (state != KILLED_APP) {
                        addQuery(WebUrlConsts.QUERY_IS_SINGLE_SCREEN, true)
                    }
                }
            }
            // Without an id, the employee list opens only the users tab.
            url.like("$MYTEAM/employee") -> {
                url(type, supportConfiguration?.id.toString(), SEGMENT_USERS) {
                    url.queries["groupId"]?.let {
                        addQuery("group_id", it.toString())
                    }
                    if (state != KILLED_APP) {
                        addQuery(WebUrlConsts.QUERY_IS_SINGLE_SCREEN, true)
                    }
                }
            }
            url.like("$MYTEAM/check-tasks") -> {
                // Check tasks has no user, so the current placeholder fills the user-id position,
                // and checking becomes the action the parser reads.
                url(type, supportConfiguration?.id.toString(), SEGMENT_USERS, SEGMENT_NULL_USER_ID, SEGMENT_CHECKING) {
                    url.queries["groupId"]?.let {
                        addQuery("group_id", it.toString())
                    }
                    if (state != KILLED_APP) {
                        addQuery(WebUrlConsts.QUERY_IS_SINGLE_SCREEN, true)
                    }
                }
            }
            // This is handled like employee/{int}, but only groupId is passed on.
            url.like("$MYTEAM/users/{int}") -> {
                url(type, supportConfiguration?.id.toString(), SEGMENT_USERS, url.pathSegments[2]) {
                    url.queries["groupId"]?.let {
                        addQuery("group_id", it.toString())
                    }
                    if (state != KILLED_APP) {
                        addQuery(WebUrlConsts.QUERY_IS_SINGLE_SCREEN, true)
                    }
                }
            }
            // The bare root and the users list open the users tab with clear-stack rather than
            // single-screen, like learning.
            url.like(MYTEAM) || url.like("$MYTEAM/users") -> {
                url(type, supportConfiguration?.id.toString(), SEGMENT_USERS) {
                    url.queries["groupId"]?.let {
                        addQuery("group_id", it.toString())
                    }
                    if (state != KILLED_APP) {
                        addQuery(WebUrlConsts.QUERY_CLEAR_STACK, true)
                    }
                }
            }
            else -> null
        }
    }

    companion object {
        /**
         * This is the path prefix that forType and every pattern in convert compare against.
         */
        private const val MYTEAM = "my-team"
    }

}
