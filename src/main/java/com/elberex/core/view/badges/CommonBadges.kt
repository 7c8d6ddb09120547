/*
 * Two preset badges: New carries a status value with the NEW material and an isFemale flag that
 * defaults to false, and Rating shows only the rating icon.
 */
package com.elberex.core.view.badges

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.views.BadgeRowView
import com.elberex.core.R_2

internal class CommonBadges {
    class New(isFemale: Boolean = false) : BadgeRowView.Badge(
            value = BadgeRowView.Badge.Value.Status(isFemale = isFemale),
            status = StatusMaterial.NEW
    )

    class Rating : BadgeRowView.Badge(
            icon = BadgeRowView.Badge.Icon.Resource(R_2.drawable.ic_rating)
    )
}
