package com.elberex.core.parser

/**
 * What a module's link formatter needs at least: the module the link opens.
 */
open class RouterFormatterArguments(val moduleId: Int)
