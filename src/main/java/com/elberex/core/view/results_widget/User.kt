package com.elberex.core.view.results_widget

import com.elberex.commonresources.data.api.ApiFile

/**
 * A team member in the team widget.
 */
class User(
    val id: Int = 0,
    val name: String = "",
    val image: ApiFile? = null
)
