/*
 * Gson shape of the full interviews list: BaseElberexBean wraps a Data that holds the interview
 * levels and the interview items.
 */
package com.elberex.core.data.attestation

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.data.api.InterviewLevelDTO
import com.google.gson.annotations.SerializedName

/**
 * All interviews of the evaluations module with their levels.
 */
class FullInterviewsResponse : BaseElberexBean<FullInterviewsResponse.Data, Any>() {

    /**
     * Each list stays null when its key is absent.
     */
    class Data(
        @SerializedName("levels")
        val levels: List<InterviewLevelDTO>? = null,
        @SerializedName("interviews")
        val interviews: List<AttestationItemDTO>? = null
    )
}
