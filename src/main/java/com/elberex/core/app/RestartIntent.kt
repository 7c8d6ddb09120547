package com.elberex.core.app

import android.content.Intent
import android.net.Uri

/**
 * Starts the app again from its launcher in a fresh task, optionally with a link to open.
 */
class RestartIntent(deeplink: String? = null) : Intent() {
    init {
        setClassName(BaseApp.application.packageName, LauncherActivity::class.java.name)
        addFlags(FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_CLEAR_TASK)
        if (deeplink != null) {
            action = ACTION_VIEW
            data = Uri.parse(deeplink)
        }
    }
}
