/*
 * Turns a deeplink into OrgStructureParsedData, using its next segment as the user id when there
 * is one.
 */
package com.ixvator.orgstructure.deeplink

import com.elberex.core.parser.Deeplink
import com.elberex.core.parser.LinkParser

class OrgStructureParser : LinkParser<OrgStructureParsedData> {

    override fun parse(deeplink: Deeplink) = deeplink.run {
        if (nextSegmentOrNull != null) {
            // toInt throws NumberFormatException on a non-numeric segment.
            OrgStructureParsedData(this, nextSegmentOrNull?.toInt())
        } else {
            OrgStructureParsedData(this)
        }
    }
}
