package com.elberex.results.screens.kpi.details

import com.elberex.screens.ScreenArguments

/** The KPI the pager opens on (the first one when null). */
class KpiDetailsScreenArguments(val kpiId: Int? = null) : ScreenArguments
