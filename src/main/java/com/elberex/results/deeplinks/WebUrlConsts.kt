package com.elberex.results.deeplinks

import com.elberex.core.parser.BaseWebUrlConsts

/**
 * The parts of the results module's links: the tab ("learning", "certificates", "kpi") and the
 * filter of the learning list (by kind of material).
 */
object WebUrlConsts : BaseWebUrlConsts() {
    const val QUERY_FILTER = "filter"
    const val QUERY_FILTER_MODULE_ID = "filter_module_id"

    enum class Tab(val segment: String) {
        LEARNING("learning"),
        CERTIFICATES("certificates"),
        KPI("kpi")
    }

    enum class Filter {
        None,
        Test,
        Survey,
        Events,
        LearningItems
    }
}
