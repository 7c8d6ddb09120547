/*
 * Hands out the LearningProgramComponentsRatingComparator registered in the application assembly,
 * looking it up on every invoke.
 */
package com.elberex.learningprograms.filters

import com.elberex.core.app.BaseApp

object SortLearningProgramComponentFilterRatingComparatorProvider : () -> LearningProgramComponentsRatingComparator {
    override fun invoke(): LearningProgramComponentsRatingComparator = BaseApp.getApplication().assembly.getInstance(LearningProgramComponentsRatingComparator::class.java)
}
