package com.elberex.events.data

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.views.BadgeRowView
import com.elberex.events.R_2

/** The badges of an event in the list and on its details. */
class EventBadges {

    /** The event must be attended (a warning-coloured mark). */
    class Compulsory : BadgeRowView.Badge(
        status = StatusMaterial.WARNING,
        icon = BadgeRowView.Badge.Icon.Resource(R_2.drawable.ic_compulsory)
    )

    /** The same mark where it stands on its own, on the event's details. */
    class CompulsoryFocused : BadgeRowView.Badge(
        status = StatusMaterial.FAILURE,
        icon = BadgeRowView.Badge.Icon.Resource(R_2.drawable.ic_compulsory)
    )

    class Rating : BadgeRowView.Badge(
        icon = BadgeRowView.Badge.Icon.Resource(R_2.drawable.ic_rating)
    )

    class EventType(name: String) : BadgeRowView.Badge(
        value = BadgeRowView.Badge.Value.Text(name),
        status = StatusMaterial.NONE
    )
}
