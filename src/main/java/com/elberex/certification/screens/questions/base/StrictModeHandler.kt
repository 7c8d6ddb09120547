package com.elberex.certification.screens.questions.base

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.elberex.core.app.BaseApp
import javax.inject.Inject

/**
 * Strict mode of a test: while activated, leaving the app (its activity stops without a
 * configuration change) is a violation that is reported to the listener. A file picker that
 * leaves the app on purpose pauses the watch.
 */
class StrictModeHandler @Inject constructor() : Application.ActivityLifecycleCallbacks {

    interface Listener {
        fun onStrictViolated()
    }

    var isActivated: Boolean = false

    var isPaused: Boolean = false

    private var listener: Listener? = null

    fun register(listener: Listener) {
        if (this.listener == null) BaseApp.getApplication().registerActivityLifecycleCallbacks(this)
        this.listener = listener
    }

    fun unregister() {
        if (listener != null) BaseApp.getApplication().unregisterActivityLifecycleCallbacks(this)
        listener = null
    }

    override fun onActivityStopped(activity: Activity) {
        if (isActivated && !isPaused && !activity.isChangingConfigurations) {
            isActivated = false
            listener?.onStrictViolated()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
