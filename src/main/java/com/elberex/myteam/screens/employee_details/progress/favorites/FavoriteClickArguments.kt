/*
 * Bundles a favorite's component data with an optional tapped-target label.
 */
package com.elberex.myteam.screens.employee_details.progress.favorites

import com.elberex.core.data.ComponentData

class FavoriteClickArguments(
    val actualData: ComponentData,
    val clickOn: String? = null
)
