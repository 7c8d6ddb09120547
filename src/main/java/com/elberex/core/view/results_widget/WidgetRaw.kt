package com.elberex.core.view.results_widget

/**
 * A widget as the server sends it; WidgetDeserializer parses the JSON into this class.
 */
class WidgetRaw : Widget()
