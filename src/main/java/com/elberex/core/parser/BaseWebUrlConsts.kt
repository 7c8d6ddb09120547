package com.elberex.core.parser

/**
 * Query names every module's links share; each module's WebUrlConsts adds its own segments.
 */
open class BaseWebUrlConsts {
    // The same names as members, so a module's `object WebUrlConsts : BaseWebUrlConsts()` gives them as WebUrlConsts.X
    val QUERY_IS_SINGLE_SCREEN = Companion.QUERY_IS_SINGLE_SCREEN
    val QUERY_CLEAR_STACK = Companion.QUERY_CLEAR_STACK
    val QUERY_IS_SKIP_HOME_SCREEN = Companion.QUERY_IS_SKIP_HOME_SCREEN
    val QUERY_IS_REPLACE_SCREEN = Companion.QUERY_IS_REPLACE_SCREEN

    companion object {
        /** Open the linked screen on its own, over the current one. */
        const val QUERY_IS_SINGLE_SCREEN = "isSingleScreen"
        /** Replace the current module instead of stacking the linked one on it. */
        const val QUERY_CLEAR_STACK = "clearStack"
        const val QUERY_IS_SKIP_HOME_SCREEN = "isSkipHomeScreen"
        const val QUERY_IS_REPLACE_SCREEN = "isReplaceScreen"
    }
}
