/*
 * Builds a TrajectoryDetailsViewModel inside a ViewModelStore private to the call and ties that
 * store's lifetime to the given screen.
 */
package com.elberex.learningprograms.screens.details_trajectory

import com.elberex.screens.Screen
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore

import com.elberex.core.experemental.screens.AndroidScreen
import com.elberex.core.experemental.screens.viewmodel.FeatherDiViewModelFactory

class AndroidScreenViewModelInitializer(
    private val screen: AndroidScreen
) : () -> TrajectoryDetailsViewModel {
    override fun invoke(): TrajectoryDetailsViewModel {
        // A fresh store per invoke means each call yields a new view model instance.
        val viewModelStore = ViewModelStore()
        val viewModel = ViewModelProvider(
            viewModelStore,
            FeatherDiViewModelFactory()
        ).get(TrajectoryDetailsViewModel::class.java)
        // Clearing the store on destroy lets the view model be cleared with the screen instead of
        // outliving it.
        screen.addLifecycleListener(object : Screen.LifecycleListener {
            override fun onDestroy() = viewModelStore.clear()
        })
        return viewModel
    }
}
