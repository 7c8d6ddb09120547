/*
 * Maps content type strings to drawable ids in four styles: a default dark icon, a
 * secondary-background icon, a wide placeholder and a light icon. Each method is a plain when that
 * matches exact, case-sensitive strings and falls back to a stub for anything unknown. A new type
 * therefore shows the stub in every style it has not been added to. getIconWide2 layers a single
 * override on top of getIconWide.
 */
package com.elberex.core.providers

import com.elberex.core.R

class ContentIconProvider {
    /**
     * Unknown types and "gift" return the dark stub. "info" and "info_material" share one icon, as
     * do "learning_programs" and "trajectory".
     */
    fun getIcon(type: String): Int {
        return when (type) {
            "tests" -> R.drawable.ic_material_test_dark
            "info" -> R.drawable.ic_material_info_category_dark
            "learning_programs" -> R.drawable.ic_material_program_dark
            "trajectory" -> R.drawable.ic_material_program_dark
            "interviews" -> R.drawable.ic_material_interview_dark
            "events" -> R.drawable.ic_material_event_dark
            "discover" -> R.drawable.ic_material_video_dark
            "gift" -> R.drawable.ic_material_stub_dark
            "task" -> R.drawable.ic_material_task
            "info_material" -> R.drawable.ic_material_info_category_dark
            else -> R.drawable.ic_material_stub_dark
        }
    }

    /**
     * Unlike getIcon, this method has an icon for "checking". Here "info", "info_material",
     * "discover" and "gift" fall through to the generic image background.
     */
    fun getIconSecondary(type: String): Int {
        return when (type) {
            "tests" -> R.drawable.ic_material_test_bg_secondary
            "learning_programs" -> R.drawable.ic_material_program_bg_secondary
            "trajectory" -> R.drawable.ic_material_program_bg_secondary
            "interviews" -> R.drawable.ic_material_interview_bg_secondary
            "events" -> R.drawable.ic_material_event_bg_secondary
            "task" -> R.drawable.ic_material_task_bg_secondary
            "checking" -> R.drawable.ic_stub_checking_material_component_bg_secondary
            else -> R.drawable.ic_image_bg_secondary
        }
    }

    /**
     * This is the broadest mapping: it also covers "competency" (drawn like a test), "team",
     * "checking" and "unsupported". Anything else, including "gift", gets the generic wide
     * material stub.
     */
    fun getIconWide(type: String): Int {
        return when (type) {
            "tests" -> R.drawable.ic_stub_wide_test_component
            "competency" -> R.drawable.ic_stub_wide_test_component
            "info" -> R.drawable.ic_stub_wide_info_category_component
            "info_material" -> R.drawable.ic_stub_wide_info_category_component
            "learning_programs", "trajectory" -> R.drawable.ic_stub_wide_program_component
            "interviews" -> R.drawable.ic_stub_wide_interview_component
            "events" -> R.drawable.ic_stub_wide_event_component
            "discover" -> R.drawable.ic_stub_wide_discover_component
            "gift" -> R.drawable.ic_stub_wide_material_component
            "task" -> R.drawable.ic_stub_wide_task_component
            "team" -> R.drawable.ic_stub_wide_team_component
            "checking" -> R.drawable.ic_stub_wide_checking_component
            "unsupported" -> R.drawable.ic_stub_wide_unsupported_component
            else -> R.drawable.ic_stub_wide_material_component
        }
    }

    /**
     * Only "trajectory" differs from getIconWide, getting a track placeholder instead of the
     * program one; "tests", for example, still yields the wide test stub.
     */
    fun getIconWide2(contentType: String): Int {
        return if (contentType == "trajectory")
            R.drawable.ic_stub_wide_track_component
        else getIconWide(contentType)
    }

    /**
     * "interviews" maps to a survey icon and "info_material" to a document icon, but plain "info"
     * is not matched and gets the light stub.
     */
    fun getIconWhite(type: String): Int {
        return when (type) {
            "tests" -> R.drawable.ic_material_test_bg_light
            "learning_programs" -> R.drawable.ic_material_program_bg
            "trajectory" -> R.drawable.ic_material_program_bg
            "interviews" -> R.drawable.ic_material_survey_bg_light
            "events" -> R.drawable.ic_material_event_bg_light
            "info_material" -> R.drawable.ic_material_document_bg_light
            "task" -> R.drawable.ic_material_task_bg
            else -> R.drawable.ic_material_stub_light
        }
    }
}
