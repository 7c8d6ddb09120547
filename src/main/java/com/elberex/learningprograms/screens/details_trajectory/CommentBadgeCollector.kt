/*
 * Collects comment counts and renders them on a status badge. New comments take priority over the
 * total, values above 99 collapse to one fixed string, and zero in both counts hides the badge.
 */
package com.elberex.learningprograms.screens.details_trajectory

import android.view.View

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.gone
import com.elberex.core.string
import com.elberex.core.visible
import com.elberex.learning_programs.R_2
import com.elberex.learningprograms.screens.details_trajectory.model.CommentsUiModel

import kotlinx.coroutines.flow.FlowCollector

internal class CommentBadgeCollector(

    private val commentBadge: StatusTextView,
    private val screen: TrajectoryDetailsScreen

) : FlowCollector<CommentsUiModel?> {

    override suspend fun emit(model: CommentsUiModel?) {
        // A null model leaves the badge exactly as it was rather than hiding it.
        if (model == null) return

        commentBadge.run {
            when {
                // Example: isNewCount 5 and count 12 show "+5" with NEW; isNewCount 0 and count 12
                // show "12" with ASSIGNED; both 0 hide the badge.
                model.isNewCount > 0 -> {
                    text =
                        if (model.isNewCount > 99) {
                            screen.context.string(R_2.string.common_is_new_99)
                        } else {
                            "+${model.isNewCount}"
                        }
                    status = StatusMaterial.NEW
                    visible()
                }
                model.count > 0 -> {
                    text =
                        if (model.count > 99) {
                            // Same capped string as the new-count branch, so only the status tells
                            // 150 new comments from 150 total.
                            screen.context.string(R_2.string.common_is_new_99)
                        } else {
                            model.count.toString()
                        }
                    status = StatusMaterial.ASSIGNED
                    visibility = View.VISIBLE
                }
                else -> {
                    gone()
                }
            }
        }
    }
}
