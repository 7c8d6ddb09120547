package com.elberex.results.screens.kpi.details

import com.elberex.screens.ScreenArguments

/**
 * One page of the KPI pager: the KPI of [id] (all transactions when null), its name as the page's
 * title, and whether it counts in the rating.
 */
class KpiDetailsArguments(
    val id: Int?,
    val title: String?,
    val inRating: Boolean? = null
) : ScreenArguments
