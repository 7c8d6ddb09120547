package com.elberex.core.screens.details_bottom_sheet

import com.elberex.screens.Screen
import com.elberex.screens.routing.RouterWrapper
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/**
 * A bottom sheet with a title and a longer markdown description.
 */
class BottomSheetDetailsScreen @Inject constructor(
    presenter: BottomSheetDetailsPresenter,
    view: BottomSheetDetailsView,
    interactor: Interactor
) : Screen<RouterWrapper, BottomSheetDetailsPresenter, BottomSheetDetailsView, Interactor, BottomSheetDetailsArguments>(presenter, view, interactor)
