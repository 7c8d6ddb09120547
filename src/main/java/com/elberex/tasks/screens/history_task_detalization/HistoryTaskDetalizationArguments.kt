package com.elberex.tasks.screens.history_task_detalization

import com.elberex.screens.ScreenArguments

/**
 * The sent answer [answerId] to show; [fileToken] is added to the links of its files when set.
 */
class HistoryTaskDetalizationArguments(
    val fileToken: String,
    val answerId: Int
) : ScreenArguments
