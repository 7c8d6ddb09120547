package com.elberex.core.experemental.screens.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.elberex.core.app.BaseApp

/**
 * Makes view models through the app's assembly, so their constructor parameters are injected.
 */
class FeatherDiViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        BaseApp.getApplication().assembly.getInstance(modelClass)
}
