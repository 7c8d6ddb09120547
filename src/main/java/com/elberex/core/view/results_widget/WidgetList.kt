package com.elberex.core.view.results_widget

/**
 * Widget content that is a plain list (last activity, KPI values, results).
 */
open class WidgetList<T> : ArrayList<T>(), WidgetData
