/*
 * Formats discover texts, turning durations into strings through the app's time handler and
 * reading fixed labels from resources.
 */
package com.elberex.discover

import android.content.Context

import com.elberex.core.app.BaseApp
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.discover.R

internal class DiscoverStringProvider(private val context: Context) {

    /**
     * The handler is resolved from the assembly only on first use.
     */
    private val timeHandler by lazy {
        BaseApp.getApplication().assembly.getInstance(ElberexTimeHandler::class.java)
    }

    /**
     * Seconds become milliseconds as a Long, e.g. 90 gives 90000L, so large values do not overflow
     * Int.
     */
    fun getDurationString(seconds: Int) = timeHandler.getDuration(seconds * 1000L)

    fun getCategoryAllString() = context.getString(R.string.common_all_text)

    fun getTagsString() = context.getString(R.string.common_tags_text)

}
