package com.elberex.core.data

import com.elberex.commonresources.data.StatusMaterial

class StatusWithTextComponent(val status: StatusMaterial, val statusText: String, val text: CharSequence = statusText) : Component {

    /** The status as the deadline word the providers read (its name). */
    val deadlineStatus: String
        get() = status.name
}
