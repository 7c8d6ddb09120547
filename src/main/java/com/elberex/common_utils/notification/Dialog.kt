package com.elberex.common_utils.notification

import android.content.Context

/**
 * A dialog a view model asks its screen to show; the screen builds it with create.
 */
abstract class Dialog {

    abstract fun create(context: Context): android.app.Dialog
}
