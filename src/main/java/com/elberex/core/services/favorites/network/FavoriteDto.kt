package com.elberex.core.services.favorites.network

import com.elberex.commonresources.data.api.Image
import com.google.gson.annotations.SerializedName

/**
 * A favorite item as the server lists it, with what each kind of item shows (module, picture,
 * dates, category and level, price, chief, video qualities) and the item it belongs to.
 */
class FavoriteDto(
    val entityType: String,
    val entityId: Int,
    val name: String?,
    val moduleId: Int,
    val moduleName: String?,
    val createdAt: Int,
    val image: Image?,
    val deadlineForPassingAt: Long?,
    val deadlineForPassingNoticeForTime: Long?,
    val endTime: Long?,
    val categoryId: Int?,
    val categoryName: String?,
    val levelId: Int?,
    val levelName: String?,
    val subcategoryId: Int?,
    val subcategoryName: String?,
    val startDate: Long?,
    val type: Int?,
    val video: Video?,
    val price: Long?,
    val chiefEmail: String?,
    val chiefName: String?,
    @SerializedName("is_direct_subordinate")
    private val directSubordinate: Int?,
    val context: Context?
) {
    class Video(val sd: String?, val hd: String?)

    class Context(val entityId: Int?, val entityName: String?, val entityType: String?)

    fun isDirectSubordinate(): Int? = directSubordinate
}
