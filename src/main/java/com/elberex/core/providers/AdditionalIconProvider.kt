/*
 * Exposes two fixed drawable resource ids: a rating icon and a clock icon.
 */
package com.elberex.core.providers

import com.elberex.core.R

class AdditionalIconProvider {
    val ratingIcon: Int = R.drawable.ic_rating_without_bg
    val clockIcon: Int = R.drawable.ic_clock
}
