package com.elberex.core.view.results_widget

/**
 * A like (or its removal) of a profile, as sent to the server.
 */
class LikeDto(
    val id: Int,
    val like: Int
)
