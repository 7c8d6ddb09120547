package com.elberex.core.screens.wrapper_screen

import com.elberex.core.app.BaseApp
import com.elberex.screens.Screen
import com.elberex.screens.types.base.interactor.Interactor

/**
 * A screen that shows another screen ([childMainScreen]) inside its own layout, optionally with
 * its own toolbar, and an [emptyScreen] in its place when the main one reports it is empty.
 */
abstract class WrapperScreen(
    presenter: WrapperPresenter,
    view: WrapperAndroidView,
    interactor: Interactor
) : WrapperScreenLayout(presenter, view, interactor) {

    abstract val childMainScreen: Class<out Screen<*, *, *, *, *>>

    /** Shown instead of the main screen when it is empty; none by default. */
    open val emptyScreen: Screen<*, *, *, *, *>? = null

    val mainScreen: Screen<*, *, *, *, *> by lazy {
        BaseApp.getApplication().assembly.getInstance(childMainScreen)
    }

    val childScreens: List<Screen<*, *, *, *, *>>
        get() = listOf(mainScreen)
}
