package com.elberex.authorization.screens.biometric

import androidx.lifecycle.ViewModelStore
import com.elberex.screens.Screen

/** Clears the screen's own view model store when the screen is destroyed. */
class ViewModelStoreClearListener(private val store: ViewModelStore) : Screen.LifecycleListener {
    override fun onDestroy() {
        store.clear()
    }
}
