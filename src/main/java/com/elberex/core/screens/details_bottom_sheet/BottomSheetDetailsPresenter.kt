package com.elberex.core.screens.details_bottom_sheet

import com.elberex.screens.routing.RouterWrapper
import com.elberex.screens.types.base.interactor.Interactor
import com.elberex.screens.types.base.presenter.Presenter
import javax.inject.Inject

/**
 * Puts the title and the description of the arguments on the sheet.
 */
class BottomSheetDetailsPresenter @Inject constructor() :
    Presenter<RouterWrapper, BottomSheetDetailsView, Interactor, BottomSheetDetailsArguments>() {

    override fun viewCreated() {
        super.viewCreated()
        view.setDialogTitle(arguments.title)
        view.setDescription(arguments.description)
    }
}
