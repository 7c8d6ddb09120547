package com.elberex.core.screens.empty

import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.screen.base.AndroidView
import com.elberex.screens.routing.RouterWrapper
import com.elberex.screens.types.base.interactor.Interactor
import com.elberex.screens.types.base.presenter.Presenter

/**
 * A presenter with no behaviour, for screens and list rows that only show what they are given.
 */
open class EmptyPresenter : Presenter<RouterWrapper, AndroidView<*>, Interactor, ScreenArguments>()

/** The shared presenter of rows whose adapter has no screen behind it. */
val emptyPresenter: EmptyPresenter = EmptyPresenter()
