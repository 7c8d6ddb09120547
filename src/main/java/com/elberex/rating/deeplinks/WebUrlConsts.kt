package com.elberex.rating.deeplinks

import com.elberex.core.parser.BaseWebUrlConsts

/**
 * The query flags of the rating's links (those of every module).
 */
object WebUrlConsts : BaseWebUrlConsts() {
    const val QUERY_IS_SINGLE_SCREEN = BaseWebUrlConsts.QUERY_IS_SINGLE_SCREEN
    const val QUERY_CLEAR_STACK = BaseWebUrlConsts.QUERY_CLEAR_STACK
}
