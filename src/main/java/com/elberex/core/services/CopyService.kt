/*
 * Copies plain text to the system clipboard with an empty label. successCallback runs only when
 * the clipboard service was obtained; otherwise nothing happens.
 */
package com.elberex.core.services

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

class CopyService {

    companion object {
        fun copy(context : Context, text : String, successCallback : () -> Unit = { }) {
            val clipboard: ClipboardManager? =
                context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            val clip = ClipData.newPlainText("", text)
            clipboard?.apply {
                setPrimaryClip(clip)
                successCallback.invoke()
            }
        }
    }

}
