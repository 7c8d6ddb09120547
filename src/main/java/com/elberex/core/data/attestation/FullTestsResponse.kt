package com.elberex.core.data.attestation

import com.elberex.core.data.api.BaseElberexBean
import com.google.gson.annotations.SerializedName

/**
 * All tests of the evaluations module with their levels.
 */
class FullTestsResponse : BaseElberexBean<FullTestsResponse.Data, Any>() {

    class Data(
        @SerializedName("levels")
        val levels: List<LevelDTO>? = null,
        @SerializedName("tests")
        val tests: List<AttestationItemDTO>? = null
    )
}
