/*
 * Segment names shared by EventsFormatter and EventsParser, keeping formatted and parsed
 * categories in step.
 */
package com.elberex.events.deeplinks

import com.elberex.core.parser.BaseWebUrlConsts

object WebUrlConsts : BaseWebUrlConsts() {
    const val SEGMENT_ASSIGNED = "participate"
    const val SEGMENT_AVAILABLE = "available"
    const val SEGMENT_COMPLETED = "completed"
    const val SEGMENT_CALENDAR = "calendar"
}
