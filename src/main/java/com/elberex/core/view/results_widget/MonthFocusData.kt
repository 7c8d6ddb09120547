package com.elberex.core.view.results_widget

/**
 * The month focus widget: its items.
 */
class MonthFocusData : ArrayList<MonthFocusWidgetDto>(), WidgetData
