package com.elberex.rating.screens.conditions

import com.elberex.rating.RatingAndroidRouter
import com.elberex.screens.types.base.presenter.Presenter
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Shows the rules of the rating of the arguments once the screen is shown; the close button goes
 * back.
 */
class ConditionsPresenter @Inject constructor() :
    Presenter<RatingAndroidRouter, ConditionsView, ConditionsInteractor, ConditionsArguments>() {

    private val scope = CoroutineScope(Dispatchers.Main + Job())

    override fun showed() {
        super.showed()
        scope.launch {
            view.showConditions(interactor.getConditions(arguments.ratingId))
        }
    }

    fun onCloseClick() {
        back()
    }

    override fun destroy() {
        scope.cancel()
        super.destroy()
    }
}
