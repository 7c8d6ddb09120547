package com.elberex.core.experemental.screens

import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.experemental.screens.viewmodel.viewModelsOf

/** The screen's view model, made through the app's assembly and cleared with the screen. */
inline fun <reified T : ElberexViewModel> AndroidScreen.viewModels(): Lazy<T> =
    viewModelsOf(T::class.java)
