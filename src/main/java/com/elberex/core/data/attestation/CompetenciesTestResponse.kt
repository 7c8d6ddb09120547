package com.elberex.core.data.attestation

import com.google.gson.annotations.SerializedName

/**
 * The competency (professional) tests of the user.
 */
class CompetenciesTestResponse(
    @SerializedName("tests")
    val tests: List<AttestationItemDTO> = emptyList()
)
