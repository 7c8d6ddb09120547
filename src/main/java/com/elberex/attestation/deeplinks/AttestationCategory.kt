/*
 * Names the sections of the attestation module that a deeplink can open.
 */
package com.elberex.attestation.deeplinks

enum class AttestationCategory {
    INTERVIEWS,
    TESTS,
    COMPETENCIES,
}
