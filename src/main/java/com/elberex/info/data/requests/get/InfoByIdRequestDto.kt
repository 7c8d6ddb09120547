package com.elberex.info.data.requests.get

import com.google.gson.annotations.SerializedName

/** Categories, subcategories and materials fetched by their ids. */
class InfoByIdRequestDto(
    @SerializedName("categories") val categories: List<InfoCategoryDto>? = null,
    @SerializedName("subcategories") val subcategories: List<InfoSubCategoryDto>? = null,
    @SerializedName("materials") val materials: List<InfoMaterialDto>? = null
)
