package com.elberex.core.pending_intent

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

/**
 * PendingIntents that stay valid on every Android version: from Android 6 on they are made
 * immutable, as Android 12 requires one of the mutability flags.
 */
object PendingIntentCompat {

    fun getActivity(context: Context, requestCode: Int, intent: Intent, flags: Int): PendingIntent =
        PendingIntent.getActivity(context, requestCode, intent, immutable(flags))

    private fun immutable(flags: Int): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags or PendingIntent.FLAG_IMMUTABLE else flags
}
