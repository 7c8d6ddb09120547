/*
 * Parsed deeplink result that carries an optional user id, null when absent.
 */
package com.ixvator.orgstructure.deeplink

import com.elberex.core.parser.Deeplink
import com.elberex.core.parser.ParsedData

class OrgStructureParsedData(
    deeplink: Deeplink,
    val userId: Int? = null
) : ParsedData(deeplink)
