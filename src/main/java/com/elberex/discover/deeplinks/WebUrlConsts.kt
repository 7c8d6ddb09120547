package com.elberex.discover.deeplinks

import com.elberex.core.parser.BaseWebUrlConsts

/** The path segments of discover links. */
object WebUrlConsts : BaseWebUrlConsts() {
    const val SEGMENT_VIDEO = "video"
    const val SEGMENT_COMMENTS = "comments"
}
