package com.elberex.attestation.data.response.competencies

import com.google.gson.annotations.SerializedName

/** The ids of the competency tests asked for (request body). */
class CompetenciesTestByIdResponse(
    @SerializedName("ids")
    val ids: List<Int> = emptyList()
)
