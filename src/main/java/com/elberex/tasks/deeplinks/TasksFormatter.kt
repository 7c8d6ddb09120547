package com.elberex.tasks.deeplinks

import com.elberex.core.parser.BaseWebUrlConsts
import com.elberex.core.parser.RouterFormatter
import com.elberex.core.parser.Url

/**
 * Builds the internal link of the tasks module (tab, then the optional id, as TasksParser reads
 * them) and the public web link of a task or an answer.
 */
class TasksFormatter : RouterFormatter<TasksFormatterArguments>() {

    override fun formatArguments(data: TasksFormatterArguments, url: Url): String {
        url.addPathSegments(data.tab.segment)
        data.taskId?.let { url.addPathSegments(it.toString()) }
        if (data.isFullScreenOpening) {
            url.addQuery(BaseWebUrlConsts.QUERY_IS_SINGLE_SCREEN, true)
        } else if (data.isRoot) {
            url.addQuery(BaseWebUrlConsts.QUERY_CLEAR_STACK, true)
        }
        return url.stringUrl
    }

    /**
     * `tasks/{taskId}` for a task, `tasks/history/{answerId}` for an answer; the forms
     * TasksUrlConverter reads back.
     */
    override fun formatWebUrl(data: TasksFormatterArguments): String {
        val url = Url(webLink)
        url.addPathSegments(TasksUrlConverter.TASKS)
        if (data.tab == WebUrlConsts.Tab.HISTORY) url.addPathSegments(TasksUrlConverter.HISTORY)
        data.taskId?.let { url.addPathSegments(it.toString()) }
        return url.stringUrl
    }
}
