/*
 * Turns a discover deeplink back into a video id and a comment id by walking its remaining
 * segments once, in order.
 */
package com.elberex.discover.deeplinks

import com.elberex.core.parser.Deeplink
import com.elberex.core.parser.LinkParser

/**
 * Reads the segments DiscoverFormatter writes: "video/{id}[/comments/{id}]"; unknown segments are
 * skipped.
 */
class DiscoverParser : LinkParser<DiscoverParsedData> {
    override fun parse(deeplink: Deeplink): DiscoverParsedData {
        var videoId: Int? = null
        var commentId: Int? = null
        var segment = deeplink.nextSegmentOrNull
        while (segment != null) {
            when (segment) {
                // Each marker consumes the following segment as its value. A non-numeric value
                // becomes null, and a repeated marker overwrites the earlier value, so
                // "video/3/video/x" ends with a null video id.
                WebUrlConsts.SEGMENT_VIDEO -> videoId = deeplink.nextSegmentOrNull?.toIntOrNull()
                WebUrlConsts.SEGMENT_COMMENTS -> commentId = deeplink.nextSegmentOrNull?.toIntOrNull()
            }
            // Any other segment is passed over and the walk goes on until the segments run out.
            segment = deeplink.nextSegmentOrNull
        }
        return DiscoverParsedData(deeplink, videoId, commentId)
    }
}
