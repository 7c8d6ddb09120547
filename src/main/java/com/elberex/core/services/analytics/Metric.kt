package com.elberex.core.services.analytics

/**
 * A measured span, e.g. the time to create a screen: its [name] and what is measured ([type]).
 */
data class Metric(val name: String, val type: String)
