package com.elberex.core.providers.filter

/**
 * An option of a filter group, shown with its [title].
 */
open class FilterOption(val title: String) {

    val name: String get() = title

    /** An option that carries a value the user sets (e.g. a picked date); null when not set. */
    interface CustomState {
        var state: Any?

        /** Whether the option counts as chosen: by default, once a value is set. */
        val isSelected: Boolean
            get() = state != null
    }
}
