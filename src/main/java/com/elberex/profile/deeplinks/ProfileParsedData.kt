package com.elberex.profile.deeplinks

import com.elberex.core.parser.Deeplink
import com.elberex.core.parser.ParsedData

/** A parsed profile link: the page and, under INFO, the sub-page. */
class ProfileParsedData(
    deeplink: Deeplink,
    val page: ProfilePage? = null,
    val nextPage: ProfilePage? = null
) : ParsedData(deeplink)
