/*
 * Turns a rating deeplink into RatingData by branching on its first path segment.
 */
package com.elberex.rating.deeplinks

import com.elberex.core.parser.Deeplink
import com.elberex.core.parser.LinkParser

class RatingParser : LinkParser<RatingData> {

    override fun parse(deeplink: Deeplink): RatingData {
        val segment = deeplink.nextSegmentOrNull

        return if (segment != null) {
            if (segment == "badges") {
                RatingData(
                    deeplink,
                    (deeplink.nextSegmentOrNull ?: "0").toInt(),
                    deeplink.getQueryOrNull("user_id")?.toInt()
                )
            } else {
                RatingData(
                    deeplink = deeplink,
                    ratingId = segment.toInt(),
                    userId = deeplink.getQueryOrNull("user_id")?.toInt()
                )
            }
        } else {
            // With no segment, only the optional user_id query is kept.
            RatingData(
                deeplink,
                userId = deeplink.getQueryOrNull("user_id")?.toInt()
            )
        }
    }

}
