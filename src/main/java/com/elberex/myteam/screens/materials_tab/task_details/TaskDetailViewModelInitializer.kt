/*
 * Builds a TaskDetailViewModel for a screen. Each call makes a fresh ViewModelStore and gets the
 * view model from it through a FeatherDiViewModelFactory. It then registers a
 * ViewModelStoreCleaner holding that store as one of the screen's lifecycle listeners.
 */
package com.elberex.myteam.screens.materials_tab.task_details

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.elberex.core.experemental.screens.AndroidScreen
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.experemental.screens.viewmodel.FeatherDiViewModelFactory

class TaskDetailViewModelInitializer(
    private val screen: AndroidScreen
) : Function0<ElberexViewModel> {

    override fun invoke(): ElberexViewModel {
        // The store lives only in this call and in the listener below, so a new store starts empty
        // and each invoke yields a separate view model.
        val store = ViewModelStore()
        return ViewModelProvider(
            store,
            FeatherDiViewModelFactory()
        ).get(TaskDetailViewModel::class.java)
            .also {
                screen.addLifecycleListener(
                    ViewModelStoreCleaner(store)
                )
            }
    }
}
