package com.elberex.core.data

/**
 * The start of the day (ms) an item belongs to, for grouping items by day.
 */
class DayTimestampComponent(val timeMs: Long) : Component
