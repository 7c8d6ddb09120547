package com.elberex.rating.screens.conditions

import com.elberex.core.app.BaseApp
import com.elberex.rating.data.RatingRepository
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/**
 * Loads the rules of a rating (an empty text when there are none or the call fails).
 */
class ConditionsInteractor @Inject constructor() : Interactor() {

    private val repository: RatingRepository by lazy {
        BaseApp.getApplication().assembly.getInstance(RatingRepository::class.java)
    }

    suspend fun getConditions(ratingId: Int): String = repository.getConditions(ratingId)
}
