package com.elberex.core.app

import android.content.Intent
import android.net.Uri

/**
 * Opens a link through the app's launcher, as a link from outside would.
 */
class LauncherIntent(url: String?) : Intent() {
    init {
        setClassName(BaseApp.application.packageName, LauncherActivity::class.java.name)
        action = ACTION_VIEW
        addFlags(FLAG_ACTIVITY_NEW_TASK)
        if (url != null) data = Uri.parse(url)
    }
}
