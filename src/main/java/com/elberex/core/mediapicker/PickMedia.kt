package com.elberex.core.mediapicker

import android.app.Activity

/**
 * Lets the user pick media of [type] (gallery, camera, files) and hands the picked items to
 * [resultListener]; nothing is called when the user cancels.
 */
fun Activity.pickMedia(type: MediaPicker.Type, resultListener: (List<MediaPicker.Media>) -> Unit) {
    MediaPicker.Request(this).request(type, resultListener)
}

/** The same as [Activity.pickMedia], with the activity as an argument. */
@JvmName("pickMediaFor")
fun pickMedia(activity: Activity, type: MediaPicker.Type, resultListener: (List<MediaPicker.Media>) -> Unit) {
    activity.pickMedia(type, resultListener)
}
