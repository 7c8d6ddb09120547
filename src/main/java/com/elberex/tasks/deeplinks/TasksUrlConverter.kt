/*
 * Turns a public tasks path into the module's internal link. It returns null when the path matches
 * none of the four known forms or when the module has no configuration.
 */
package com.elberex.tasks.deeplinks

import com.elberex.core.parser.ApplicationState
import com.elberex.core.parser.BaseWebUrlConsts
import com.elberex.core.parser.Url
import com.elberex.core.parser.UrlConverter

/**
 * Rewrites the public task paths into the module's internal links: `/tasks`, `/tasks/{id}` (a
 * task), `/tasks/history`, `/tasks/history/{id}` (an answer).
 */
class TasksUrlConverter : UrlConverter(TASKS) {

    companion object {
        const val TASKS = "tasks"
        const val HISTORY = "history"
    }

    override fun convert(url: Url, state: ApplicationState): Url? {
        val moduleId = supportConfiguration?.id?.toString() ?: return null
        val newUrl = Url(webUrl).addPathSegments(type, moduleId)
        // Longer patterns are checked first: /tasks/history/5 adds history and 5
        // (pathSegments[2]), and /tasks/5 adds tasks and 5 (pathSegments[1]).
        when {
            url.like("/$TASKS/$HISTORY/{int}") ->
                newUrl.addPathSegments(WebUrlConsts.SEGMENT_HISTORY, url.pathSegments[2])
            url.like("/$TASKS/$HISTORY") -> newUrl.addPathSegments(WebUrlConsts.SEGMENT_HISTORY)
            url.like("/$TASKS/{int}") ->
                newUrl.addPathSegments(WebUrlConsts.SEGMENT_TASKS, url.pathSegments[1])
            url.like("/$TASKS") -> Unit
            else -> return null
        }
        // Only an app that is already running gets the clear-stack query; a link opened into a
        // killed app has no such query.
        if (state != ApplicationState.KILLED_APP) {
            newUrl.addQuery(BaseWebUrlConsts.QUERY_CLEAR_STACK, true)
        }
        return newUrl
    }
}
