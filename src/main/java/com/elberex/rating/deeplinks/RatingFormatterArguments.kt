package com.elberex.rating.deeplinks

import com.elberex.core.parser.RouterFormatterArguments

/**
 * A link into the rating module: a rating (or the selected one) and optionally a user's details
 * in it.
 */
class RatingFormatterArguments(
    moduleId: Int,
    val ratingId: Int? = null,
    val userId: Int? = null
) : RouterFormatterArguments(moduleId)
