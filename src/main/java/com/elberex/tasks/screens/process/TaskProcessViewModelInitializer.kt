/*
 * Creates the TaskProcessViewModel for a screen through its own ViewModelStore and the FeatherDi
 * factory, attaches it to the screen and returns it. The screen must be an AndroidScreen, or the
 * cast throws.
 */
package com.elberex.tasks.screens.process

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore

import com.elberex.core.experemental.screens.AndroidScreen
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.experemental.screens.viewmodel.FeatherDiViewModelFactory

class TaskProcessViewModelInitializer(
    private val screen: ElberexScreen,
) : Function0<ElberexViewModel> {

    override fun invoke(): ElberexViewModel {
        val androidScreen = (screen as AndroidScreen)
        // The lazy block runs when viewModel is first read, which is the withViewModel call below.
        // At that point the store is tied to the screen lifecycle through a
        // ViewModelStoreListener.
        val viewModel by lazy {
            val store = ViewModelStore()
            val provider = ViewModelProvider(store, FeatherDiViewModelFactory())
            val viewModel = provider.get(TaskProcessViewModel::class.java)
            androidScreen.addLifecycleListener(ViewModelStoreListener(store))
            viewModel
        }
        screen.withViewModel(viewModel)
        return viewModel
    }
}
