/*
 * Shows the more-about view or removes it from layout, based on the item's content.
 */
package com.elberex.learningprograms.screens.details_trajectory

import android.view.View
import com.elberex.learningprograms.data.models.LearningItemModel

internal fun updateMoreAboutVisibility(data: LearningItemModel, moreAbout: View) {
    // Any one condition is enough. A null review counts as no feedback, and a whitespace-only
    // description counts as empty.
    if (data.description.isNotBlank() || data.tags.isNotEmpty() || data.review?.isFeedbackAvailable == true) {
        moreAbout.visibility = View.VISIBLE
    } else {
        moreAbout.visibility = View.GONE
    }
}
