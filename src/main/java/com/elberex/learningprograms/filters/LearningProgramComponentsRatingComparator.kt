package com.elberex.learningprograms.filters

import com.elberex.core.data.ComponentData
import com.elberex.learningprograms.services.repo.FeedbackComponent
import javax.inject.Inject

/** Programs of the legacy list by their reviews: highest average mark first, then most reviews; unrated last. */
class LearningProgramComponentsRatingComparator @Inject constructor() : Comparator<ComponentData> {

    override fun compare(a: ComponentData, b: ComponentData): Int {
        val first = a.data[FeedbackComponent::class.java] as? FeedbackComponent
        val second = b.data[FeedbackComponent::class.java] as? FeedbackComponent
        return compareValuesBy(second, first, { it?.averageMark ?: -1.0 }, { it?.count ?: -1 })
    }
}
