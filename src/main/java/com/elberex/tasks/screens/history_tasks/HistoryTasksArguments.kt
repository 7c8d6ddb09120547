package com.elberex.tasks.screens.history_tasks

import com.elberex.screens.ScreenArguments

/**
 * The answers history takes nothing but the module it is in.
 */
class HistoryTasksArguments : ScreenArguments
