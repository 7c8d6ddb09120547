package com.elberex.core.providers

import com.elberex.core.R

/**
 * Every value is a color resource id, not a resolved ARGB color.
 */
class ColorProvider {
    val correctColor: Int = R.color.correct
    val wrongColor: Int = R.color.wrong
    val appointedColor: Int = R.color.appointed
    val descriptionTextColor: Int = R.color.description_text
    val headlineTextColor: Int = R.color.headline_text
    val notStartedColor: Int = R.color.not_started
    val warningColor: Int = R.color.warning
    val sectionTextColor: Int = R.color.section_text
    val clockInactive: Int = R.color.clock_inactive
}
