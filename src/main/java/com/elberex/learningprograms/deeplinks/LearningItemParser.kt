/*
 * Reads a learning deeplink by walking its path segments in order. Each known keyword segment
 * consumes the next segment as an integer id, and any other segment is skipped. The ids collected
 * are returned in a Result together with the deeplink. The keywords are the WebUrlConsts names
 * that LearningItemsFormatter.formatArguments writes, so "track/5/program/12" gives trackId 5 and
 * programId 12, and the rest stay null.
 */
package com.elberex.learningprograms.deeplinks

import com.elberex.core.parser.Deeplink
import com.elberex.core.parser.LinkParser
import com.elberex.core.parser.ParsedData

class LearningItemParser : LinkParser<LearningItemParser.Result> {
    class Result(
        deeplink: Deeplink,
        val trackId: Int? = null,
        val programId: Int? = null,
        val eventId: Int? = null,
        val categoryId: Int? = null,
        val materialId: Int? = null,
        val commentId: Int? = null,
    ) : ParsedData(deeplink)

    override fun parse(deeplink: Deeplink): Result {
        var trackId: Int? = null
        var programId: Int? = null
        var eventId: Int? = null
        var categoryId: Int? = null
        var materialId: Int? = null
        var commentId: Int? = null
        /**
         * The loop ends only when segments run out. A keyword that is the last segment leaves its
         * id null, and a repeated keyword overwrites the earlier id. Because the id segment is
         * consumed right after its keyword, an id is never read as a keyword. A non-numeric id
         * such as "program/abc" makes toInt throw NumberFormatException.
         */
        do {
            val text = deeplink.getNextSegmentOrNull() ?: break
            when (text) {
                WebUrlConsts.SEGMENT_PROGRAM -> {
                    deeplink.getNextSegmentOrNull()?.let { programId = it.toInt() }
                }

                WebUrlConsts.SEGMENT_TRACK -> {
                    deeplink.getNextSegmentOrNull()?.let { trackId = it.toInt() }
                }

                WebUrlConsts.SEGMENT_MATERIAL -> {
                    deeplink.getNextSegmentOrNull()?.let { materialId = it.toInt() }
                }

                WebUrlConsts.SEGMENT_EVENT -> {
                    deeplink.getNextSegmentOrNull()?.let { eventId = it.toInt() }
                }

                WebUrlConsts.SEGMENT_CATEGORY -> {
                    deeplink.getNextSegmentOrNull()?.let { categoryId = it.toInt() }
                }

                WebUrlConsts.SEGMENT_COMMENTS -> {
                    // The "comments/-1" that LearningItemUrlConverter writes when a link has no
                    // commentId gives commentId -1 here.
                    deeplink.getNextSegmentOrNull()?.let { commentId = it.toInt() }
                }
            }
        } while (true)

        return Result(
            deeplink = deeplink,
            trackId = trackId,
            programId = programId,
            eventId = eventId,
            categoryId = categoryId,
            materialId = materialId,
            commentId = commentId
        )
    }
}
