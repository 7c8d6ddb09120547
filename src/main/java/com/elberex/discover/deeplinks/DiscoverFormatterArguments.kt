package com.elberex.discover.deeplinks

import com.elberex.core.parser.RouterFormatterArguments

/**
 * A discover link: the feed of a module, with the video [discoverId] (and its comment [commentId]) on
 * top of it when given; [isRoot] opens it on a new stack.
 */
class DiscoverFormatterArguments(
    moduleId: Int,
    val discoverId: Int? = null,
    val commentId: Int? = null,
    val isRoot: Boolean = false
) : RouterFormatterArguments(moduleId)
