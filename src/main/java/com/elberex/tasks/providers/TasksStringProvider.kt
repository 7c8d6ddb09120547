package com.elberex.tasks.providers

import android.content.Context
import com.elberex.core.app.BaseApp
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.tasks.R

/**
 * Texts of the tasks module, in the language of the given (activity) context.
 */
class TasksStringProvider(private val context: Context) {

    private val timeHandler: ElberexTimeHandler by lazy {
        BaseApp.getApplication().assembly.getInstance(ElberexTimeHandler::class.java)
    }

    val adminText: String get() = context.getString(R.string.tasks_verifying_administrator_text)

    val managerText: String get() = context.getString(R.string.tasks_verifying_manager_text)

    val integrationText: String get() = context.getString(R.string.tasks_verifying_integration_text)

    val userDeletedText: String get() = context.getString(R.string.common_comments_user_deleted_text)

    /** A date with its time, e.g. "5 March, 14:30" (time in epoch seconds). */
    fun getDateWithTime(time: Long): String = timeHandler.getDateWithTime(time)

    /** "You sent it …" with the date and time the answer was sent (epoch seconds). */
    fun getYouSendString(time: Long): String =
        context.getString(R.string.tasks_you_sent_text, timeHandler.getDateWithTime(time))
}
