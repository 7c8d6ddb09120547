/*
 * Builds two link forms from one Arguments. formatWebUrl builds the external "lm" path that
 * LearningItemUrlConverter accepts. formatArguments appends in-app keyword segments that
 * LearningItemParser reads back. For example, moduleId 7, trackId 3 and programId 12 give
 * ".../lm/7/learning_track/3/learning_program/12". The converter turns that into segments ending
 * in track/3/program/12.
 */
package com.elberex.learningprograms.deeplinks

import com.elberex.core.parser.RouterFormatter
import com.elberex.core.parser.RouterFormatterArguments
import com.elberex.core.parser.Url

class LearningItemsFormatter : RouterFormatter<LearningItemsFormatter.Arguments>() {

    /**
     * Only the module, track, program and scorm material are written here. Event, category,
     * comment and review ids are dropped.
     */
    override fun formatWebUrl(data: Arguments): String {
        val url = Url(webLink)
        url.addPathSegments(
            LearningItemUrlConverter.LEARNING_ITEMS_SECTION,
            data.moduleId.toString()
        )

        data.trackId?.let {
            url.addPathSegments(LearningItemUrlConverter.LEARNING_TRACK_SECTION, it.toString())
        }

        data.programId?.let {
            url.addPathSegments(LearningItemUrlConverter.LEARNING_PROGRAM_SECTION, it.toString())
        }

        // Only the scorm type adds segments here: its section and the material id. Other
        // types add nothing.
        if (data.materialType != null && data.materialId != null) {
            when (data.materialType) {
                WebUrlConsts.SEGMENT_TYPE_SCORM -> {
                    url.addPathSegments(WebUrlConsts.SEGMENT_TYPE_SCORM, data.materialId.toString())
                }
            }
        }

        return url.stringUrl
    }

    /**
     * Segments are appended to the given url in a fixed order: track, program, event, category,
     * material, comments. The parser matches by keyword, so it does not depend on this order. A
     * material is written only for the scorm type, and under the "material" keyword rather than
     * "scorm".
     */
    override fun formatArguments(data: Arguments, url: Url): String {
        data.trackId?.let {
            url.addPathSegments(WebUrlConsts.SEGMENT_TRACK, it.toString())
        }

        data.programId?.let {
            url.addPathSegments(WebUrlConsts.SEGMENT_PROGRAM, it.toString())
        }

        data.eventId?.let {
            url.addPathSegments(WebUrlConsts.SEGMENT_EVENT, it.toString())
        }

        data.categoryId?.let {
            url.addPathSegments(WebUrlConsts.SEGMENT_CATEGORY, it.toString())
        }

        data.materialId?.also {
            when (data.materialType) {
                WebUrlConsts.SEGMENT_TYPE_SCORM -> {
                    url.addPathSegment(WebUrlConsts.SEGMENT_MATERIAL)
                    url.addPathSegment(it.toString())
                }
            }
        }

        data.commentId?.also {
            url.addPathSegments(WebUrlConsts.SEGMENT_COMMENTS, it.toString())
        }

        data.reviewId?.also {
            // The reviews segment carries no id, and the id goes into the review_id query.
            // LearningItemParser has no case for "reviews" and skips it.
            url.addPathSegments(WebUrlConsts.SEGMENT_REVIEWS)
            url.addQuery(WebUrlConsts.QUERY_REVIEW, it.toString())
        }

        if (data.isSkipHomeScreen) {
            // Adds the same single-screen flag that the converter sets when the app was not
            // killed.
            url.addQuery(WebUrlConsts.QUERY_IS_SINGLE_SCREEN, true)
            WebUrlConsts.QUERY_IS_SINGLE_SCREEN
        }

        return url.stringUrl
    }

    /**
     * moduleId is passed to RouterFormatterArguments and is not a property here. formatWebUrl
     * reads it as data.moduleId.
     */
    class Arguments(
        moduleId: Int,
        val trackId: Int? = null,
        val eventId: Int? = null,
        val programId: Int? = null,
        val categoryId: Int? = null,

        /**
         * Поля связанные с материалом
         * */
        val materialId:Int?=null,
        val materialType:String?=null,

        val commentId: Int? = null,

        val reviewId: Int? = null,

        val isSkipHomeScreen: Boolean = false
    ) : RouterFormatterArguments(moduleId) {

        /**
         * The link kept for a downloaded program (its track as the parent): in offline mode it opens the program
         * alone, without the module's home, which needs the network.
         */
        constructor(moduleId: Int, parentId: Int?, programId: Int?, isOfflineMode: Boolean) :
            this(moduleId, trackId = parentId, programId = programId, isSkipHomeScreen = isOfflineMode)
    }

}
