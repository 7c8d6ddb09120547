package com.elberex.rating.deeplinks

import com.elberex.core.parser.RouterFormatter
import com.elberex.core.parser.Url

/**
 * Builds the in-app link of the rating module: "achievements/{module}[/{ratingId}][?user_id=]",
 * the form RatingParser reads back.
 */
class RatingFormatter : RouterFormatter<RatingFormatterArguments>() {

    override fun formatArguments(data: RatingFormatterArguments, url: Url): String {
        data.ratingId?.let { url.addPathSegments(it.toString()) }
        data.userId?.let { url.addQuery("user_id", it) }
        return url.stringUrl
    }
}
