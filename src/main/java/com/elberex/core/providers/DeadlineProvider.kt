package com.elberex.core.providers

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.app.BaseApp
import com.elberex.core.data.Component
import com.elberex.core.data.StatusBadgeWithTextComponent
import com.elberex.core.data.StatusStringWithTextComponent
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject

/**
 * The deadline state of a material as a list component. Times are in seconds: the deadline, the
 * notice window before it, and the time the material was finished (0 while it is not).
 */
open class DeadlineProvider @Inject constructor() {

    /** The text of a deadline ([deadline] in seconds) in the given status. */
    interface StatusStringProvider {
        fun getText(status: StatusMaterial, deadline: Int): CharSequence
    }

    private val stringProvider by lazy {
        BaseApp.getApplication().assembly.getInstance(StringProvider::class.java)
    }

    /**
     * Finished materials are passed or not passed in the deadline; unfinished ones are overdue
     * after the deadline, a warning inside the notice window, else just due by the date.
     */
    fun getDeadlineStatus(deadline: Long, notificationMinDeadline: Long, progressTime: Long): StatusMaterial {
        val now = System.currentTimeMillis() / 1000
        return when {
            progressTime > 0 -> if (progressTime <= deadline) StatusMaterial.PASSED else StatusMaterial.FAILURE
            now > deadline -> StatusMaterial.FAILURE
            notificationMinDeadline > 0 && now >= deadline - notificationMinDeadline -> StatusMaterial.WARNING
            else -> StatusMaterial.NONE
        }
    }

    /** The same, for the times the models keep as Ints. */
    fun getDeadlineStatus(timestamp: Int, timeNotice: Int, endTime: Int): StatusMaterial =
        getDeadlineStatus(timestamp.toLong(), timeNotice.toLong(), endTime.toLong())

    /** The same, named as a program's times (its end time may be unknown). */
    @JvmName("getProgramDeadlineStatus")
    fun getDeadlineStatus(learnProgramDeadline: Int, learnProgramNoticeDeadline: Int, learnProgramEndedAt: Int?): StatusMaterial =
        getDeadlineStatus(learnProgramDeadline, learnProgramNoticeDeadline, learnProgramEndedAt ?: 0)

    /** A status word (a [StatusMaterial] name, any case) as the status; NONE when it names none. */
    fun convertDeadlineStatus(status: String): StatusMaterial =
        StatusMaterial.values().firstOrNull { it.name.equals(status, ignoreCase = true) } ?: StatusMaterial.NONE

    /** The deadline text of a material (seconds): passed or not passed in the deadline, or "pass by" its date. */
    fun getStatus(deadlineForPassingAt: Long, deadlineForPassingNoticeForTime: Long, endedAtLearnProgram: Long): String =
        getText(
            deadlineForPassingAt,
            getDeadlineStatus(deadlineForPassingAt, deadlineForPassingNoticeForTime, endedAtLearnProgram),
            endedAtLearnProgram
        )

    private fun getText(deadline: Long, status: StatusMaterial, progressTime: Long): String = when {
        progressTime > 0 && status == StatusMaterial.PASSED -> stringProvider.getPassedDeadline()
        status == StatusMaterial.FAILURE -> stringProvider.getNotPassedDeadline()
        else -> stringProvider.getPassByDeadline(
            SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Date(deadline * 1000))
        )
    }

    /**
     * With type "badge" a status badge with the deadline text; otherwise the deadline text,
     * coloured by colorSelector when one is given.
     */
    fun getComponent(
        deadline: Long,
        notificationMinDeadline: Long,
        progressTime: Long,
        type: String? = null,
        colorSelector: ListLPColorSelector? = null
    ): Component {
        val status = getDeadlineStatus(deadline, notificationMinDeadline, progressTime)
        val text = getText(deadline, status, progressTime)
        return if (type == "badge") {
            StatusBadgeWithTextComponent(status, text)
        } else {
            StatusStringWithTextComponent(status.name, text, colorSelector?.getColor(status))
        }
    }

    /**
     * The same component with the texts of a module's [dictionary] (which takes milliseconds).
     */
    fun getComponent(
        deadline: Long,
        notificationMinDeadline: Long,
        progressTime: Long,
        dictionary: DeadlineDictionary,
        colorSelector: ListLPColorSelector? = null
    ): Component {
        val status = getDeadlineStatus(deadline, notificationMinDeadline, progressTime)
        val times = Triple(deadline * 1000, notificationMinDeadline * 1000, progressTime * 1000)
        val text = when {
            progressTime > 0 && status == StatusMaterial.PASSED ->
                dictionary.getPassedDeadline(times.first, times.second, times.third)
            status == StatusMaterial.FAILURE -> dictionary.getNotPassedDeadline(times.first, times.second, times.third)
            status == StatusMaterial.WARNING -> dictionary.getPassNoticeByDeadline(times.first, times.second, times.third)
            else -> dictionary.getPassByDeadline(times.first, times.second, times.third)
        }
        return StatusStringWithTextComponent(status.name, text.toString(), colorSelector?.getColor(status))
    }
}
