package com.elberex.attestation.data.dto

import com.google.gson.annotations.SerializedName

/**
 * The evaluations module's default settings as far as tests read them: the per-key test settings.
 */
class AttestationTestSettings(
    @SerializedName("tests")
    val tests: Map<String, Any?>? = null
)
