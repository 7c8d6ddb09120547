/*
 * Builds the DashboardViewModel for a screen, owned by a fresh ViewModelStore tied to that
 * screen's lifecycle.
 */
package com.elberex.profile.screens.dashboard

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.elberex.core.experemental.screens.AndroidScreen
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.FeatherDiViewModelFactory

/**
 * Инициализатор [DashboardViewModel]
 */
class DashboardViewModelInitializer(private val screen: ElberexScreen) :
    () -> DashboardViewModel {
    override fun invoke(): DashboardViewModel {
        // The cast throws ClassCastException unless the screen is an AndroidScreen.
        val androidScreen = screen as AndroidScreen
        // This block first runs when vm is read by withViewModel, so the lifecycle listener is
        // registered before the screen receives the model. The same instance is then returned to
        // the caller.
        val vm by lazy {
            val viewModelStore = ViewModelStore()
            val viewModel = ViewModelProvider(
                viewModelStore,
                FeatherDiViewModelFactory()
            )[DashboardViewModel::class.java]
            androidScreen.addLifecycleListener(ViewModelStoreLifecycleListener(viewModelStore))
            viewModel
        }
        screen.withViewModel(vm)
        return vm
    }
}
