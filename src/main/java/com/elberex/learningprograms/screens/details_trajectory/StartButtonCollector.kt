/*
 * Sets the start button's label and visibility from each next-node emission. An ASSIGNED track
 * status gives the start-training label, and any other status gives the continue-learning label.
 * Only an Available next node shows the button and wires its click to screen.onItemClick; Delay,
 * Unsupported, Retry and Completed all hide it.
 */
package com.elberex.learningprograms.screens.details_trajectory

import android.view.View

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.view.ElberexButtonView
import com.elberex.learning_programs.R_2
import com.elberex.learningprograms.data.model.LearningItemNextNodeModel

import kotlinx.coroutines.flow.FlowCollector

internal class StartButtonCollector(

    private val startBtn: ElberexButtonView,
    private val screen: TrajectoryDetailsScreen,
    private val args: TrajectoryDetailsScreen.Arguments

) : FlowCollector<LearningItemNextNodeModel> {

    override suspend fun emit(model: LearningItemNextNodeModel) {
        // The title is set before the visibility branch, so even a hidden button carries the
        // current label.
        val title = if (model.trackStatus == StatusMaterial.ASSIGNED) {
            screen.context.getString(R_2.string.common_trajectories_move_start_training_button)
        } else {
            screen.context.getString(R_2.string.common_continue_learning_default_dashboard_title)
        }

        startBtn.text = title
        when (model.nextNode) {
            is LearningItemNextNodeModel.NextNode.Delay -> {
                startBtn.visibility = View.GONE
            }
            is LearningItemNextNodeModel.NextNode.Unsupported -> {
                startBtn.visibility = View.GONE
            }

            is LearningItemNextNodeModel.NextNode.Retry -> {
                startBtn.visibility = View.GONE
            }

            is LearningItemNextNodeModel.NextNode.Completed -> {
                startBtn.visibility = View.GONE
            }

            is LearningItemNextNodeModel.NextNode.Available -> {
                startBtn.visibility = View.VISIBLE
                // The listener is replaced on each Available emission, so a click passes the
                // argument id and the item from the latest emission.
                startBtn.setOnClickListener {
                    screen.onItemClick(
                        args.id,
                        model.nextNode.item
                    )
                }
            }
        }
    }
}
