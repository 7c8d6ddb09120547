/*
 * Turns an attestation deeplink into AttestationParsedData by reading up to two path segments,
 * first the section name and then a material id. An unknown section name falls back to interviews,
 * so segments "foo/5" give INTERVIEWS with id 5.
 */
package com.elberex.attestation.deeplinks

import com.elberex.core.parser.Deeplink
import com.elberex.core.parser.LinkParser

class AttestationParser : LinkParser<AttestationParsedData> {
    override fun parse(deeplink: Deeplink): AttestationParsedData {
        val categoryString = deeplink.getNextSegmentOrNull()
        if (categoryString != null) {
            val materialId = deeplink.getNextSegmentOrNull()
            val category = when (categoryString) {
                "tests" -> AttestationCategory.TESTS
                "competencies" -> AttestationCategory.COMPETENCIES
                else -> AttestationCategory.INTERVIEWS
            }

            // A missing id segment gives -1, equal to INVALID_ID; a non-numeric segment also
            // gives -1.
            return AttestationParsedData(deeplink, category, materialId?.toIntOrNull() ?: -1)
        }
        // With no segment left, both defaults apply.
        return AttestationParsedData(deeplink)
    }
}
