package com.elberex.attestation.data.response.competencies

import com.google.gson.annotations.SerializedName

/** When each competency test last changed, so only changed tests are loaded again. */
class CompetenciesTestUpdatesResponse(
    @SerializedName("tests")
    val tests: List<Update> = emptyList()
) {
    class Update(
        @SerializedName("id")
        val id: Int = 0,
        @SerializedName("updated_at")
        val updatedAt: Long = 0L
    )
}
