/*
 * Gson model of badges plus their categories, both under success; the secondary constructor builds
 * it straight from the two lists.
 */
package com.elberex.core.data

import com.google.gson.annotations.SerializedName

/**
 * Badges with the categories they belong to.
 */
class RewardsWithCategoryResponse(
    @SerializedName("success")
    val success: Data = Data()
) {
    constructor(badges: List<Reward>, categories: List<Category>) : this(Data(badges, categories))

    class Data(
        @SerializedName("badges")
        val badges: List<Reward> = emptyList(),
        @SerializedName("categories")
        val categories: List<Category> = emptyList()
    )
}
