/*
 * Resolves the learning items repository from the application assembly each time the object is
 * invoked as a function.
 */
package com.elberex.results.screens.program_statistic

import com.elberex.core.app.BaseApp
import com.elberex.learningprograms.data.repository.LearningItemsRepository

object LearningItemsRepositoryLookup : () -> LearningItemsRepository? {
    override fun invoke(): LearningItemsRepository {
        return BaseApp.application.assembly.getInstance(LearningItemsRepository::class.java)
    }
}
