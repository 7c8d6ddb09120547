package com.elberex.core.providers

import android.text.SpannableString

/**
 * The deadline texts of a module's materials, one per deadline state: finished in time, due by
 * the deadline, finished late or overdue, and due soon (inside the notice window). Each gets the
 * deadline, the notice time before it and the time the material was finished.
 */
interface DeadlineDictionary {

    fun getPassedDeadline(deadlineTime: Long, deadlineNoticeTime: Long, endTime: Long): SpannableString

    fun getPassByDeadline(deadlineTime: Long, deadlineNoticeTime: Long, endTime: Long): SpannableString

    fun getNotPassedDeadline(deadlineTime: Long, deadlineNoticeTime: Long, endTime: Long): SpannableString

    fun getPassNoticeByDeadline(deadlineTime: Long, deadlineNoticeTime: Long, endTime: Long): SpannableString
}
