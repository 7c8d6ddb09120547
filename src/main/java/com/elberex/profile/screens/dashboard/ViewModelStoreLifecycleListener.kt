package com.elberex.profile.screens.dashboard

import androidx.lifecycle.ViewModelStore
import com.elberex.screens.Screen

/**
 * Clears a view model store when its screen is destroyed, so its view models end with the screen.
 */
class ViewModelStoreLifecycleListener(private val viewModelStore: ViewModelStore) : Screen.LifecycleListener {
    override fun onDestroy() {
        viewModelStore.clear()
    }
}
