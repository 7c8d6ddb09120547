/*
 * Maps a material type, given in singular or plural form, to a ContentIconProvider key and returns
 * that key's white icon. The rating icon is a fixed drawable.
 */
package com.elberex.core.providers

import com.elberex.core.R
import javax.inject.Inject

/**
 * Light icons of material types for list rows, and the rating icon.
 */
class MaterialIconProvider @Inject constructor() {

    private val contentIconProvider = ContentIconProvider()

    /**
     * Types not listed are passed on unchanged as the key, so "task" asks for the "task" icon.
     */
    fun getIconLight(type: String): Int = when (type) {
        "test", "tests", "competency", "certificate" -> contentIconProvider.getIconWhite("tests")
        "interview", "interviews", "survey" -> contentIconProvider.getIconWhite("interviews")
        "learning_program", "learning_track" -> contentIconProvider.getIconWhite("learning_programs")
        "event" -> contentIconProvider.getIconWhite("events")
        "info", "document" -> contentIconProvider.getIconWhite("info_material")
        else -> contentIconProvider.getIconWhite(type)
    }

    fun getRatingIcon(): Int = R.drawable.ic_rating_without_bg
}
