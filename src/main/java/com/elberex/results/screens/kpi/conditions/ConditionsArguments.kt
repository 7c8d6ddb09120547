package com.elberex.results.screens.kpi.conditions

import com.elberex.screens.ScreenArguments

/** The conditions text (markdown) of a KPI. */
class ConditionsArguments(val conditions: String) : ScreenArguments
