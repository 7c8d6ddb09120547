/*
 * Shows a new NodeUnsupportedDialog on each emitted flag. The flag is passed to the dialog and
 * also decides whether its callback navigates to the update screen.
 */
package com.elberex.learningprograms.screens.details_trajectory

import com.elberex.core.screens.BaseRouter
import com.elberex.learningprograms.dialogs.NodeUnsupportedDialog
import kotlinx.coroutines.flow.FlowCollector

internal class TrajectoryDetailsUnsupportedCollector(
    private val screen: TrajectoryDetailsScreen
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        screen.showDialog(
            NodeUnsupportedDialog(value) {
                // When the flag is false, this callback does nothing.
                if (value) screen.navigate(BaseRouter.toUpdateScreen())
            }
        )
    }
}
