/*
 * Rewrites external learning links (first segment "lm" or "lp") into the app's web-url form, which
 * LearningItemParser reads back by keyword. convert tries four path shapes from most to least
 * specific and builds a new Url from webUrl for the first one that matches. A target=comments
 * query adds a comments segment in the first three shapes. Every match also gets a navigation
 * query that depends on whether the app was killed. If no shape matches, convert returns null.
 */
package com.elberex.learningprograms.deeplinks

import com.elberex.core.parser.ApplicationState
import com.elberex.core.parser.Url
import com.elberex.core.parser.UrlConverter

class LearningItemUrlConverter : UrlConverter("learning_items") {

    companion object{
        const val LEARNING_ITEMS_SECTION = "lm"
        const val LEARNING_TRACK_SECTION = "learning_track"
        const val LEARNING_PROGRAM_SECTION = "learning_program"
        const val EVENT_SECTION = "event"
        const val MATERIAL_SCORM_SECTION = "scorm"

        const val LEARNING_PROGRAMS_MODULE_SECTION = "lp"


        const val TARGET_QUERY = "target"
        const val COMMENT_ID_QUERY = "commentId"
        const val COMMENTS_VALUE = "comments"
    }

    val types = listOf(LEARNING_ITEMS_SECTION, LEARNING_PROGRAMS_MODULE_SECTION)

    /**
     * Only "lm" or "lp" is claimed, and null gives false.
     */
    override fun forType(segment: String?): Boolean = types.contains(segment)

    override fun convert(url: Url, state: ApplicationState): Url? {
        // This matches a six-segment link such as "/lm/7/learning_track/3/scorm/9".
        // pathSegments[0] is the section, so indexes 1 to 5 hold the module id, the kind, its id,
        // a sub-section and its id.
        if (url.like("/${LEARNING_ITEMS_SECTION}/{int}/$LEARNING_TRACK_SECTION/{int}/{*}/{int}")
            || url.like("/${LEARNING_ITEMS_SECTION}/{int}/$LEARNING_PROGRAM_SECTION/{int}/{*}/{int}")
        ) {
            val webUrl = Url(webUrl)

            val type = when (url.pathSegments[2]) {
                LEARNING_PROGRAM_SECTION -> WebUrlConsts.SEGMENT_PROGRAM
                LEARNING_TRACK_SECTION -> WebUrlConsts.SEGMENT_TRACK
                else -> return null
            }

            // "learning_program" maps to program and "event" to event. Any other sub-section,
            // including "scorm", maps to material, so the example above ends in material/9.
            val section = when (url.pathSegments[4]) {
                LEARNING_PROGRAM_SECTION -> WebUrlConsts.SEGMENT_PROGRAM
                EVENT_SECTION -> WebUrlConsts.SEGMENT_EVENT
                else -> WebUrlConsts.SEGMENT_MATERIAL
            }

            // this.type is the converter's own property, because the local val type shadows it.
            // For the example, the segments become this.type, 7, track, 3, material, 9.
            webUrl.addPathSegments(this.type, url.pathSegments[1], type, url.pathSegments[3], section, url.pathSegments[5])
            if (url.queries[TARGET_QUERY] == COMMENTS_VALUE) {
                // The commentId query value is used as the id when it is present. Otherwise
                // SEGMENT_LAST_COMMENT_ID is used, which the parser reads as -1.
                webUrl.addPathSegments(WebUrlConsts.SEGMENT_COMMENTS, if (url.queries[COMMENT_ID_QUERY] != null) url.queries[COMMENT_ID_QUERY] as String else WebUrlConsts.SEGMENT_LAST_COMMENT_ID)
            }
            // The single-screen flag is added in every state except KILLED_APP.
            if (state != ApplicationState.KILLED_APP) {
                webUrl.addQuery(WebUrlConsts.QUERY_IS_SINGLE_SCREEN, true)
            }
            return webUrl
        } else if (url.like("/${LEARNING_ITEMS_SECTION}/{int}/$LEARNING_TRACK_SECTION/{int}") || url.like("/${LEARNING_ITEMS_SECTION}/{int}/$LEARNING_PROGRAM_SECTION/{int}")) {
            val webUrl = Url(webUrl)

            val type = when (url.pathSegments[2]) {
                LEARNING_PROGRAM_SECTION -> WebUrlConsts.SEGMENT_PROGRAM
                LEARNING_TRACK_SECTION -> WebUrlConsts.SEGMENT_TRACK
                else -> return null
            }

            webUrl.addPathSegments(this.type, url.pathSegments[1], type, url.pathSegments[3])

            if (url.queries[TARGET_QUERY] == COMMENTS_VALUE) {
                webUrl.addPathSegments(WebUrlConsts.SEGMENT_COMMENTS, if (url.queries[COMMENT_ID_QUERY] != null) url.queries[COMMENT_ID_QUERY] as String else WebUrlConsts.SEGMENT_LAST_COMMENT_ID)
            }
            if (state != ApplicationState.KILLED_APP) {
                webUrl.addQuery(WebUrlConsts.QUERY_IS_SINGLE_SCREEN, true)
            }
            return webUrl
        } else if (url.like("/${LEARNING_PROGRAMS_MODULE_SECTION}/{int}/{int}")) {
            val webUrl = Url(webUrl)
            webUrl.addPathSegments(type, url.pathSegments[1], WebUrlConsts.SEGMENT_PROGRAM, url.pathSegments[2])
            if (url.queries[TARGET_QUERY] == COMMENTS_VALUE) {
                webUrl.addPathSegments(WebUrlConsts.SEGMENT_COMMENTS, if (url.queries[COMMENT_ID_QUERY] != null) url.queries[COMMENT_ID_QUERY] as String else WebUrlConsts.SEGMENT_LAST_COMMENT_ID)
            }
            if (state != ApplicationState.KILLED_APP) {
                webUrl.addQuery(WebUrlConsts.QUERY_IS_SINGLE_SCREEN, true)
            }
            return webUrl
        } else if(url.like("/${LEARNING_ITEMS_SECTION}/{int}") || url.like("/${LEARNING_PROGRAMS_MODULE_SECTION}/{int}")) {
            val webUrl = Url(webUrl)
            webUrl.addPathSegments(type, url.pathSegments[1])
            if (state != ApplicationState.KILLED_APP) {
                webUrl.addQuery(WebUrlConsts.QUERY_CLEAR_STACK, true)
            }
            return webUrl
        }
        return null
    }

}
