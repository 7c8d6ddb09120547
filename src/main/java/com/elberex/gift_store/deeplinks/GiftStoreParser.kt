package com.elberex.gift_store.deeplinks

import com.elberex.core.parser.Deeplink
import com.elberex.core.parser.LinkParser

/**
 * Reads the segments after the module: an action segment, then the id.
 */
class GiftStoreParser : LinkParser<GiftStoreParsedData> {
    override fun parse(deeplink: Deeplink): GiftStoreParsedData {
        val action = WebUrlConsts.Action.of(deeplink.nextSegmentOrNull)
            ?: return GiftStoreParsedData(deeplink)
        return GiftStoreParsedData(deeplink, action, deeplink.nextSegmentOrNull)
    }
}
