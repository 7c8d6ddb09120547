/*
 * Pairs an optional learning node with optional display info, where NodeDelay and NextItem each
 * carry an Int date.
 */
package com.elberex.learningprograms.screens.details_trajectory.model

import com.elberex.learningprograms.data.models.LearningItemNodeModel

class NodeUiModel(
    val node: LearningItemNodeModel?,
    val info: Info?
) {
    sealed class Info {
        class Loading : Info()
        class NodeDelay(val date: Int) : Info()
        class NextItem(val date: Int) : Info()
        class Unavailable : Info()
    }

    enum class UnlockInfo {
        OnNode, Bottom, None
    }
}
