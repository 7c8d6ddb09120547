package com.elberex.core.parser

import com.elberex.modules.ModuleArguments
import com.elberex.screens.ScreenArguments

/**
 * What a parser read from a link, with the link itself.
 */
open class ParsedData(val deeplink: Deeplink) : ModuleArguments, ScreenArguments {
    val isSingleScreen: Boolean
        get() = deeplink.getQueryOrNull(BaseWebUrlConsts.QUERY_IS_SINGLE_SCREEN)?.toBoolean() ?: false
    val clearStack: Boolean
        get() = deeplink.getQueryOrNull(BaseWebUrlConsts.QUERY_CLEAR_STACK)?.toBoolean() ?: false
}
