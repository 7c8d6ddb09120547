/*
 * Holds color resource ids for statuses and text roles. Four of them (correct, wrong, appointed,
 * warning) are exposed both as a property and as an explicit get method. Their property getters
 * are renamed on the JVM with a Value suffix so the two signatures do not clash.
 */
package com.elberex.core.providers

import com.elberex.core.R

class ColorProvider {
    @get:JvmName("correctColorValue") val correctColor: Int = R.color.correct
    fun getCorrectColor(): Int = correctColor
    @get:JvmName("wrongColorValue") val wrongColor: Int = R.color.wrong
    fun getWrongColor(): Int = wrongColor
    @get:JvmName("appointedColorValue") val appointedColor: Int = R.color.appointed
    fun getAppointedColor(): Int = appointedColor
    val descriptionTextColor: Int = R.color.description_text
    val headlineTextColor: Int = R.color.headline_text
    val notStartedColor: Int = R.color.not_started
    @get:JvmName("warningColorValue") val warningColor: Int = R.color.warning
    fun getWarningColor(): Int = warningColor
    val sectionTextColor: Int = R.color.section_text
    val clockInactive: Int = R.color.clock_inactive
}
