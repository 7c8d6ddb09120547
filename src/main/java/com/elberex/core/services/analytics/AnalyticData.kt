package com.elberex.core.services.analytics

/**
 * Values collected along a flow (e.g. a task being filled in) to be sent with its events.
 */
class AnalyticData(val values: Map<String, String> = emptyMap()) {
    val attributes: Array<Attribute>
        get() = values.map { Attribute(it.key, it.value) }.toTypedArray()
}

/** A copy with these values added (replacing values of the same name). */
fun AnalyticData.with(vararg pairs: Pair<String, String>): AnalyticData = AnalyticData(values + pairs)
