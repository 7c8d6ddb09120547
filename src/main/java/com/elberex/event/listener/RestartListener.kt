package com.elberex.event.listener

import android.app.Activity
import com.elberex.core.dialogs.ModuleUnavailableDialog
import com.elberex.core.events.AppEvent
import com.elberex.core.events.AppEventListener
import com.elberex.event.ServerErrorEvent
import com.elberex.event.ServerErrorInterceptor

/**
 * A module the user is in is no longer available (error 1006: the company's settings changed):
 * the app has to start again with the new settings, which the module-unavailable alert does when
 * the user leaves it. One alert at a time.
 */
class RestartListener(private val activity: Activity) : AppEventListener {

    private var dialog: android.app.Dialog? = null

    override fun onEvent(event: AppEvent) {
        if (event !is ServerErrorEvent || event.code != ServerErrorInterceptor.MODULE_UNAVAILABLE) return
        if (dialog?.isShowing == true || activity.isFinishing) return
        dialog = ModuleUnavailableDialog().create(activity).apply { show() }
    }
}
