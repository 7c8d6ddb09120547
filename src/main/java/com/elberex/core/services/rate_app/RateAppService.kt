package com.elberex.core.services.rate_app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.elberex.keyvaluestore.KeyValueStore
import javax.inject.Inject

/**
 * When to ask the user to rate the app: positive moments count towards a request, a negative
 * one (an error, an update prompt) puts it off; the request opens the app's store page.
 */
class RateAppService @Inject constructor(private val keyValueStore: KeyValueStore) {

    /** A good moment (e.g. a passed test); true when it is time to ask for a rating. */
    fun onRateRequestEvent(): Boolean {
        val count = keyValueStore.getInt(KEY_POSITIVE, 0) + 1
        keyValueStore.setInt(KEY_POSITIVE, count)
        return count >= POSITIVE_NEEDED && !keyValueStore.getBoolean(KEY_ASKED, false)
    }

    /** A bad moment: counting starts over. */
    fun onNegativeEvent() {
        keyValueStore.setInt(KEY_POSITIVE, 0)
    }

    /** The rating request has not been made yet, so it can still be offered. */
    val isCanLaunchReview: Boolean
        get() = !keyValueStore.getBoolean(KEY_ASKED, false)

    /** Opens the app's store page (once). */
    fun requestReviewFlow(activity: Activity?) {
        activity ?: return
        keyValueStore.setBoolean(KEY_ASKED, true)
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
        } catch (e: Exception) {
            // no store on the device
        }
    }

    private companion object {
        const val KEY_POSITIVE = "rate_app_positive_events"
        const val KEY_ASKED = "rate_app_asked"
        const val POSITIVE_NEEDED = 3
    }
}
