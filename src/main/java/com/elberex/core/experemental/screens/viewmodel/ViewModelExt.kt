/*
 * Gives screens two lifecycle-bound resources, a lazily built view model and a per-screen
 * coroutine scope, plus a helper that rewrites a state flow's value. Each resource registers a
 * destroy listener on the screen when it is first created, so it is released when the screen is
 * destroyed.
 */
package com.elberex.core.experemental.screens.viewmodel

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore

import com.elberex.core.experemental.screens.AndroidScreen
import com.elberex.screens.Screen

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Each delegate owns its own ViewModelStore, so two viewModels calls on one screen give two
 * separate instances; clearing the store on destroy lets the view model run its clear hook.
 */
inline fun <reified T : ElberexViewModel> AndroidScreen.viewModels(): Lazy<T> {
    return lazy {
        val viewModelStore = ViewModelStore()
        val factory = FeatherDiViewModelFactory()
        val provider = ViewModelProvider(viewModelStore, factory)
        val viewModel = provider[T::class.java]
        // The store lives only as long as the screen
        addLifecycleListener(
            object : Screen.LifecycleListener {
                override fun onDestroy() {
                    super.onDestroy()
                    viewModelStore.clear()
                }
            }
        )
        viewModel
    }
}

private val lifeCycleScopeStore by lazy { mutableMapOf<Int, CoroutineScope>() }

private fun AndroidScreen.getLifeCycleScopeStore() = lifeCycleScopeStore

fun AndroidScreen.getLifeCycleScope(): CoroutineScope {
    // Scopes are keyed by the screen's hash code, and the entry is removed on destroy, so a later
    // call builds a fresh scope.
    val key = this.hashCode()
    return getLifeCycleScopeStore()[key]
        ?: run {
            val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
            addLifecycleListener(
                object : Screen.LifecycleListener {
                    override fun onDestroy() {
                        super.onDestroy()
                        scope.coroutineContext.cancel()
                        getLifeCycleScopeStore().remove(key)
                    }
                }
            )
            scope
        }.also { getLifeCycleScopeStore()[key] = it }
}

fun <T> MutableStateFlow<T>.edit(block: T.() -> T) {
    value = value.block()
}
