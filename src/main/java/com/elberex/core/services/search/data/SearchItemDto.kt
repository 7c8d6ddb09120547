package com.elberex.core.services.search.data

import com.elberex.common_api.data.network.ImageDto
import com.google.gson.annotations.SerializedName

/**
 * One found item of a module's search (a learning program or a material); a material names its
 * program in [additionalData]. Flags are 1/0.
 */
class SearchItemDto(
    @SerializedName("id")
    val id: Int?,
    @SerializedName("type")
    val type: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("image")
    val image: ImageDto?,
    @SerializedName("module_id")
    val moduleId: Int?,
    @SerializedName("module_name")
    val moduleName: String?,
    @SerializedName("additional_data")
    val additionalData: AdditionalData?
) {
    class AdditionalData(
        @SerializedName("learning_program_id")
        val learningProgramId: Int?,
        @SerializedName("learning_program_name")
        val learningProgramName: String?,
        @SerializedName("status")
        val status: String?,
        @SerializedName("availability")
        val availability: Int?,
        @SerializedName("is_new")
        val isNew: Int?,
        @SerializedName("is_favorite")
        val isFavorite: Int?
    )
}
