/*
 * Holds the path keywords and the review query key shared by the converter, the formatter and the
 * parser in this package. The converter writes SEGMENT_LAST_COMMENT_ID as the comment id when a
 * link has no commentId query.
 */
package com.elberex.learningprograms.deeplinks

import com.elberex.core.parser.BaseWebUrlConsts

object WebUrlConsts : BaseWebUrlConsts() {
    const val SEGMENT_PROGRAM = "program"
    const val SEGMENT_TRACK = "track"
    const val SEGMENT_CATEGORY = "category"
    const val SEGMENT_ITEM = "item"
    const val SEGMENT_COMMENTS = "comments"
    const val SEGMENT_EVENT = "event"
    const val SEGMENT_LAST_COMMENT_ID = "-1"
    const val SEGMENT_REVIEWS = "reviews"
    const val SEGMENT_TYPE_SCORM = "scorm"
    const val SEGMENT_MATERIAL = "material"

    const val QUERY_REVIEW = "review_id"
}
