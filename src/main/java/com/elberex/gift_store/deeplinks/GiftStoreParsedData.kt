package com.elberex.gift_store.deeplinks

import com.elberex.core.parser.Deeplink
import com.elberex.core.parser.ParsedData

/**
 * What a store link asks for: a gift (the default) or an order, and its id when given.
 */
class GiftStoreParsedData(
    deeplink: Deeplink,
    val action: WebUrlConsts.Action = WebUrlConsts.Action.STORE,
    val id: String? = null
) : ParsedData(deeplink)
