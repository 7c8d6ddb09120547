/*
 * Exposes the learning items repository as a no-argument function that fetches it from the
 * application's assembly on each call.
 */
package com.elberex.profile.screens.profile

import com.elberex.core.app.BaseApp
import com.elberex.learningprograms.data.repository.LearningItemsRepository

object LearningItemsRepositoryLoader : () -> LearningItemsRepository {
    override fun invoke(): LearningItemsRepository =
        BaseApp.getApplication().assembly.getInstance(LearningItemsRepository::class.java)
}
