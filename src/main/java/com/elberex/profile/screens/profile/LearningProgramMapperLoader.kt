/*
 * Exposes the learning program mapper as a no-argument function that fetches it from the
 * application's assembly on each call.
 */
package com.elberex.profile.screens.profile

import com.elberex.core.app.BaseApp
import com.elberex.learningprograms.services.repo.LearningProgramMapper

object LearningProgramMapperLoader : () -> LearningProgramMapper? {
    override fun invoke(): LearningProgramMapper =
        BaseApp.getApplication().assembly.getInstance(LearningProgramMapper::class.java)
}
