package com.elberex.core.experemental.screens.viewmodel

import com.elberex.core.experemental.screens.AndroidScreen
import kotlinx.coroutines.CoroutineScope

/** The screen's coroutine scope (cancelled when the screen is destroyed), as a property. */
val AndroidScreen.lifeCycleScope: CoroutineScope
    get() = getLifeCycleScope()

/** The view model of [type] for this screen, cleared with the screen. */
fun <T : ElberexViewModel> AndroidScreen.viewModelsOf(type: Class<T>): Lazy<T> = lazy {
    val store = androidx.lifecycle.ViewModelStore()
    val viewModel = androidx.lifecycle.ViewModelProvider(store, FeatherDiViewModelFactory())[type]
    addLifecycleListener(object : com.elberex.screens.Screen.LifecycleListener {
        override fun onDestroy() {
            store.clear()
        }
    })
    viewModel
}
