/*
 * Walks the link's segments once; a known keyword takes the segment after it as its id, so the
 * result carries whichever ids the link names.
 */
package com.elberex.info.deeplinks

import com.elberex.core.parser.Deeplink
import com.elberex.core.parser.LinkParser

/**
 * Reads the segments InfoFormatter writes: "category/{id}[/material/{id}]" and "html/{id}";
 * unknown segments are skipped.
 */
class InfoParser : LinkParser<InfoParsedData> {
    override fun parse(deeplink: Deeplink): InfoParsedData {
        var categoryId: Int? = null
        var materialId: Int? = null
        var htmlId: Int? = null
        var segment = deeplink.nextSegmentOrNull
        while (segment != null) {
            when (segment) {
                // The value is consumed here, so the loop resumes after it. A missing or
                // non-numeric value gives null, and a repeated keyword keeps its last value:
                // "category/3/category/x" gives null.
                WebUrlConsts.SEGMENT_CATEGORY -> categoryId = deeplink.nextSegmentOrNull?.toIntOrNull()
                WebUrlConsts.SEGMENT_MATERIAL -> materialId = deeplink.nextSegmentOrNull?.toIntOrNull()
                WebUrlConsts.SEGMENT_HTML -> htmlId = deeplink.nextSegmentOrNull?.toIntOrNull()
            }
            segment = deeplink.nextSegmentOrNull
        }
        return InfoParsedData(deeplink, categoryId, materialId, htmlId)
    }
}
