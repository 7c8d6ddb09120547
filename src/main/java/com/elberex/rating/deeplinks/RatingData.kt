/*
 * Carries the values parsed from a rating deeplink; each id stays null when the link does not
 * supply it.
 */
package com.elberex.rating.deeplinks

import com.elberex.core.parser.Deeplink
import com.elberex.core.parser.ParsedData

class RatingData(
        deeplink: Deeplink,
        val badgeId: Int? = null,
        val userId: Int? = null,
        val ratingId: Int? = null,
        val managerId: Int? = null
) : ParsedData(deeplink)
