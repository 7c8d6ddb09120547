/*
 * Carries a Discover together with a callback that redraws its card.
 */
package com.elberex.myteam.screens.employee_details.progress.discover.adapter

import com.elberex.core.view.results_widget.Discover

class DiscoverPair(
    val discover: Discover,
    val refresh: (Discover) -> Unit
)
