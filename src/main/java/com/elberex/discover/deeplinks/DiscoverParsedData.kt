package com.elberex.discover.deeplinks

import com.elberex.core.parser.Deeplink
import com.elberex.core.parser.ParsedData

/** What a discover link opens: a video and a comment under it. */
class DiscoverParsedData(
    deeplink: Deeplink,
    val videoId: Int? = null,
    val commentId: Int? = null
) : ParsedData(deeplink)
