package com.elberex.tasks.screens.process

import androidx.lifecycle.ViewModelStore
import com.elberex.screens.Screen

/**
 * Clears the view models of [store] when the screen that owns it is destroyed.
 */
internal class ViewModelStoreListener(private val store: ViewModelStore) : Screen.LifecycleListener {
    override fun onDestroy() {
        store.clear()
    }
}
