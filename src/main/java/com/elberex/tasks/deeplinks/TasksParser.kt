package com.elberex.tasks.deeplinks

import com.elberex.core.parser.Deeplink
import com.elberex.core.parser.LinkParser

/**
 * Reads the segments after the module in the order TasksFormatter writes them: the tab, then the
 * optional numeric id. An unknown tab gives the tasks tab.
 */
class TasksParser : LinkParser<TasksParsedData> {
    override fun parse(deeplink: Deeplink): TasksParsedData {
        val tab = WebUrlConsts.Tab.of(deeplink.nextSegmentOrNull) ?: return TasksParsedData(deeplink)
        return TasksParsedData(deeplink, tab, deeplink.nextSegmentOrNull?.toIntOrNull())
    }
}
