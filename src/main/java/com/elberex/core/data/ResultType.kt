package com.elberex.core.data

/**
 * The kind of results a results list shows.
 */
enum class ResultType {
    None,
    Test,
    Survey,
    Events,
    LearningItems
}
