package com.elberex.profile

import com.elberex.core.parser.LinkFormatter
import com.elberex.modules.ModuleManager

/**
 * Replaces the current module by the link [formatter] makes of [arguments] (the router's list
 * screens name the formatter and its arguments rather than a ready link).
 */
fun <T> ModuleManager.replace(formatter: LinkFormatter<T>, arguments: T) {
    replace(formatter.format(arguments))
}

/** Opens the link [formatter] makes of [arguments] over the current module. */
fun <T> ModuleManager.forward(formatter: LinkFormatter<T>, arguments: T) {
    forward(formatter.format(arguments))
}
