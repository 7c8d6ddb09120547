package com.elberex.info.screens.empty

import com.elberex.info.InfoAndroidRouter
import com.elberex.screens.ScreenArguments
import com.elberex.screens.types.base.interactor.Interactor
import com.elberex.screens.types.base.presenter.Presenter
import javax.inject.Inject

/**
 * The placeholder of an empty info module: only the search is offered.
 */
class EmptyPresenter @Inject constructor() :
    Presenter<InfoAndroidRouter, EmptyStubView, Interactor, ScreenArguments>() {

    fun onSearchClick() {
        router.navigate(InfoAndroidRouter.toSearchScreen())
    }
}
