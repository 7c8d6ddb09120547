package com.elberex.info.deeplinks

import com.elberex.core.parser.RouterFormatterArguments

/**
 * An info link: a category ([categoryId]) and a material in it ([id]), or an interactive catalog
 * ([moduleCategoryId]); [isRoot] opens it on a new stack.
 */
class InfoFormatterArguments(
    moduleId: Int,
    val categoryId: Int? = null,
    val id: Int? = null,
    val moduleCategoryId: Int? = null,
    val isRoot: Boolean = false
) : RouterFormatterArguments(moduleId)
