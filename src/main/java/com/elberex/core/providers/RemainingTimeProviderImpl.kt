package com.elberex.core.providers

import com.elberex.core.app.BaseApp
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * The time left until a moment ([getTime], Unix seconds), in its largest whole unit: days, else
 * hours, else minutes ("3 days", "5 hours"); nothing is left once the moment has passed (0 minutes).
 */
open class RemainingTimeProviderImpl @Inject constructor() {

    private val stringProvider by lazy {
        BaseApp.getApplication().assembly.getInstance(StringProvider::class.java)
    }

    fun getTime(time: Long): String {
        val left = (time - TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())).coerceAtLeast(0)
        val days = TimeUnit.SECONDS.toDays(left)
        val hours = TimeUnit.SECONDS.toHours(left)
        return when {
            days > 0 -> stringProvider.getCountDays(days)
            hours > 0 -> stringProvider.getCountHours(hours)
            else -> stringProvider.getCountMinutes(TimeUnit.SECONDS.toMinutes(left))
        }
    }
}
