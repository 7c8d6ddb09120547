package com.elberex.core.view.results_widget

/**
 * The content of a dashboard widget. Gson builds the kind the JSON shape says
 * (WidgetDataDeserializer); screens may replace it with a UI model.
 */
interface WidgetData
