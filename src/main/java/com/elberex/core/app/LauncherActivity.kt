package com.elberex.core.app

import android.app.Activity
import android.os.Bundle

/**
 * The app's launcher: hands its intent (and link) to the application, which starts the first
 * module and finishes this activity.
 */
class LauncherActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BaseApp.getApplication().startAppFromDeeplink(this)
        if (!isFinishing) finish()
    }
}
