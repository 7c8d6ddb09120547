package com.elberex.myteam.screens.materials_tab.task_details

import androidx.lifecycle.ViewModelStore
import com.elberex.screens.Screen

/**
 * Clears the screen's own view model store when the screen is destroyed, so its view models end
 * with it.
 */
internal class ViewModelStoreCleaner(
    private val store: ViewModelStore
) : Screen.LifecycleListener {
    override fun onDestroy() {
        store.clear()
    }
}
