package com.elberex.gift_store.deeplinks

import com.elberex.core.parser.RouterFormatterArguments

/**
 * The store of a module, with the gift [id] on top of it when given; [isRoot] opens it as a new
 * stack.
 */
class GiftStoreFormatterArguments(
    moduleId: Int,
    val id: Int? = null,
    val isRoot: Boolean = false
) : RouterFormatterArguments(moduleId)
