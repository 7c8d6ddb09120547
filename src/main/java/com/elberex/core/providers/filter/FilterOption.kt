package com.elberex.core.providers.filter

/**
 * An option of a filter group, shown with its [title].
 */
open class FilterOption(val title: String) {

    val name: String get() = title

    /** An option that carries a value the user sets (e.g. a picked date); null when not set. */
    interface CustomState {
        var state: Any?
    }
}
