/*
 * Asks the interactor whether the node inside the given next-node model has an update.
 */
package com.elberex.learningprograms.screens.details

import com.elberex.learningprograms.data.model.LearningItemNextNodeModel

internal suspend fun LearningProgramDetailsPresenter.hasUpdate(
    nextNode: LearningItemNextNodeModel
) = interactor.getHasUpdate(nextNode.nextNode)
