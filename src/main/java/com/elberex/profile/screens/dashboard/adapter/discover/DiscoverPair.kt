package com.elberex.profile.screens.dashboard.adapter.discover

import com.elberex.core.view.results_widget.Discover

/**
 * A discover item with the callback that redraws its card after a like.
 */
class DiscoverPair(
    val discover: Discover,
    val refresh: (Discover) -> Unit
)
