/*
 * Keeps the keywords that InfoParser matches in one place, beside the base query names they reuse.
 */
package com.elberex.info.deeplinks

import com.elberex.core.parser.BaseWebUrlConsts

/** The path segments of info links. */
object WebUrlConsts {
    const val SEGMENT_CATEGORY = "category"
    const val SEGMENT_MATERIAL = "material"
    const val SEGMENT_HTML = "html"
    const val QUERY_IS_SINGLE_SCREEN = BaseWebUrlConsts.QUERY_IS_SINGLE_SCREEN
    const val QUERY_CLEAR_STACK = BaseWebUrlConsts.QUERY_CLEAR_STACK
}
