package com.elberex.core.view.results_widget

/**
 * A KPI value of the KPI widget list.
 */
class KpiItem(
    val id: Int = 0,
    val name: String = "",
    val amount: Float = 0f,
    val unit: String = ""
)
