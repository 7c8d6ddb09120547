package com.elberex.info.data.requests.get

import com.google.gson.annotations.SerializedName

/** The whole knowledge base (or its changes): categories, subcategories and materials. */
class InfoAllDataUpdateDto(
    @SerializedName("categories") val categories: List<InfoCategoryDto>? = null,
    @SerializedName("subcategories") val subcategories: List<InfoSubCategoryDto>? = null,
    @SerializedName("materials") val materials: List<InfoMaterialDto>? = null
)
