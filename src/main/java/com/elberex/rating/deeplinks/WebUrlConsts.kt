package com.elberex.rating.deeplinks

import com.elberex.core.parser.BaseWebUrlConsts

/**
 * The query flags of the rating's links (those of every module).
 */
object WebUrlConsts : BaseWebUrlConsts()
