package com.elberex.core.data

/**
 * Named parts of a screen's data (e.g. "header_component" to its ComponentData).
 */
class MapComponent(val map: Map<Any, Any?>) : Component
