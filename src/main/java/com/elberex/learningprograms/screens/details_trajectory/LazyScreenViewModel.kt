/*
 * Creates the screen's TrajectoryDetailsViewModel through AndroidScreenViewModelInitializer and
 * hands it to the owner with withViewModel.
 */
package com.elberex.learningprograms.screens.details_trajectory

import com.elberex.core.experemental.screens.ElberexScreen

internal class LazyScreenViewModel(
    private val owner: ElberexScreen
) : () -> TrajectoryDetailsViewModel {

    override fun invoke(): TrajectoryDetailsViewModel {
        // Both lazy wrappers are read at once, so each invoke builds a new view model.
        return lazy { owner }
            .value
            .let { AndroidScreenViewModelInitializer(it) }
            .let { lazy(it) }
            .value
            .also { owner.withViewModel(it) }
    }
}
