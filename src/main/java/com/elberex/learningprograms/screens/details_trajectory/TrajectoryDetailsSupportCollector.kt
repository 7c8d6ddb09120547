/*
 * Collects the optional support model and wires up the support button inside the empty-state view.
 * A null emission hides the button. A non-null emission sets a click listener that navigates to
 * the support screen through the screen passed at construction.
 */
package com.elberex.learningprograms.screens.details_trajectory

import android.view.View
import com.elberex.common.features.configuration.configuration_api.data.repository.SupportModel
import com.elberex.core.screens.BaseRouter
import com.elberex.learning_programs.R
import kotlinx.coroutines.flow.FlowCollector

internal class TrajectoryDetailsSupportCollector(
    private val emptySupportView: View,
    private val screen: TrajectoryDetailsScreen
) : FlowCollector<SupportModel?> {
    override suspend fun emit(value: SupportModel?) {
        val supportView = emptySupportView.findViewById<View>(R.id.support)
        if (value == null) {
            supportView.visibility = View.GONE
        } else {
            // This branch only sets the listener and does not change the button's visibility.
            supportView.setOnClickListener {
                screen.navigate(BaseRouter.toSupportScreen())
            }
        }
    }

}
