package com.elberex.tasks.deeplinks

import com.elberex.core.parser.Deeplink
import com.elberex.core.parser.ParsedData

/**
 * What a tasks link asks for: a tab (the tasks tab by default) and the task or answer id on it.
 */
class TasksParsedData(
    deeplink: Deeplink,
    val tab: WebUrlConsts.Tab = WebUrlConsts.Tab.TASKS,
    val taskId: Int? = null
) : ParsedData(deeplink)
