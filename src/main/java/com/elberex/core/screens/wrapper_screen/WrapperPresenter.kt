package com.elberex.core.screens.wrapper_screen

import com.elberex.screens.ScreenArguments
import com.elberex.screens.routing.RouterWrapper
import com.elberex.screens.types.base.interactor.Interactor
import com.elberex.screens.types.base.presenter.Presenter
import javax.inject.Inject

/**
 * Links the wrapped main screen to the wrapper's view, so that an empty main screen is replaced
 * by the wrapper's empty screen.
 */
class WrapperPresenter @Inject constructor() :
    Presenter<RouterWrapper, WrapperAndroidView, Interactor, ScreenArguments>() {

    override fun viewCreated() {
        super.viewCreated()
        ((screen as? WrapperScreen)?.mainScreen?.presenter as? ChildWrapperEmptyInterface)?.listener = view
    }
}
