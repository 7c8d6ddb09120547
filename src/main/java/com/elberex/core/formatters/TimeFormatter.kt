package com.elberex.core.formatters

import java.util.Locale
import javax.inject.Inject

/**
 * Formats test timers: seconds as "mm:ss", or "h:mm:ss" from one hour on.
 */
class TimeFormatter @Inject constructor() {

    fun formatTimerTest(seconds: Int): String = formatTimerTest(seconds.toLong())

    fun formatTimerTest(seconds: Long): String {
        val value = seconds.coerceAtLeast(0)
        val hours = value / 3600
        val minutes = value % 3600 / 60
        val rest = value % 60
        return if (hours > 0) {
            String.format(Locale.US, "%d:%02d:%02d", hours, minutes, rest)
        } else {
            String.format(Locale.US, "%02d:%02d", minutes, rest)
        }
    }
}
