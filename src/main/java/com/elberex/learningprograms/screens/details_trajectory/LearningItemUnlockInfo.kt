package com.elberex.learningprograms.screens.details_trajectory

import com.elberex.learningprograms.data.models.LearningItemModel
import com.elberex.learningprograms.screens.details_trajectory.model.NodeUiModel

/**
 * Where a track shows when its next node opens: nowhere for a track taken in any order; on the
 * locked node when all nodes are listed ("visible"); else below the list.
 */
internal val LearningItemModel.unlockInfo: NodeUiModel.UnlockInfo
    get() = when {
        trackOrder != "consecutive" -> NodeUiModel.UnlockInfo.None
        trackOrderSummary == "visible" -> NodeUiModel.UnlockInfo.OnNode
        else -> NodeUiModel.UnlockInfo.Bottom
    }
