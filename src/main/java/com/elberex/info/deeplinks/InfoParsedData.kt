package com.elberex.info.deeplinks

import com.elberex.core.parser.Deeplink
import com.elberex.core.parser.ParsedData

/** What an info link opens: a category (and a material in it) and/or an interactive catalog. */
class InfoParsedData(
    deeplink: Deeplink,
    val categoryId: Int? = null,
    val materialId: Int? = null,
    val htmlId: Int? = null
) : ParsedData(deeplink)
