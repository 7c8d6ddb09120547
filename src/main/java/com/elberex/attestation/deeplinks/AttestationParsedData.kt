/*
 * Holds a parsed attestation deeplink: the section to open and an optional material id, defaulting
 * to interviews and INVALID_ID.
 */
package com.elberex.attestation.deeplinks

import com.elberex.core.parser.Deeplink
import com.elberex.core.parser.ParsedData

class AttestationParsedData(
    deeplink: Deeplink,
    val category: AttestationCategory = AttestationCategory.INTERVIEWS,
    val materialId: Int = INVALID_ID,
) : ParsedData(deeplink) {
    companion object {
        const val INVALID_ID = -1
    }
}
