package com.elberex.core.data

import com.elberex.commonresources.data.api.ApiFile
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A badge (reward or fine) as the server sends it, with the user's state of it: whether it is
 * awarded, by whom and when, and how many may still be given.
 */
class Reward(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("name")
    val name: String = "",
    @SerializedName("description")
    val description: String = "",
    @SerializedName("icon")
    val icon: ApiFile = ApiFile(null, 0),
    @SerializedName("scores")
    val scores: Int = 0,
    @SerializedName("category_id")
    val categoryId: Int = 0,
    @SerializedName("is_awarded")
    var isAwarded: Boolean = false,
    @SerializedName("is_new")
    var isNew: Boolean = false,
    @SerializedName("assignment_id")
    val assignmentId: Int? = null,
    @SerializedName("award_date")
    val awardDate: Long? = null,
    @SerializedName("comment")
    val comment: String? = null,
    @SerializedName("can_reject")
    val canReject: Boolean = false,
    @SerializedName("assigner_type")
    val assignerType: String? = null,
    @SerializedName("assigner_name")
    val assignerName: String? = null,
    @SerializedName("assigner_avatar")
    val assignerAvatar: ApiFile? = null,
    @SerializedName("is_limited")
    val isLimited: Boolean = false,
    @SerializedName("remain_count")
    var remainCount: Int = 0,
    @SerializedName("is_available")
    val isAvailable: Boolean = true,
    @SerializedName("category_name")
    var categoryName: String? = null
) : Serializable {

    /** The badge's id (the id of a badge row). */
    val badgeId: Int get() = id

    /** Set by lists that show a single category, so the details screen does not repeat it. */
    @Transient
    var isHideCategory: Boolean = false

    var hideCategory: Boolean
        @JvmName("hideCategoryValue") get() = isHideCategory
        @JvmName("updateHideCategory") set(value) {
            isHideCategory = value
        }

    /** A copy of the reward that carries the name of its category. */
    constructor(reward: Reward, categoryName: String?) : this(
        reward.id, reward.name, reward.description, reward.icon, reward.scores, reward.categoryId,
        reward.isAwarded, reward.isNew, reward.assignmentId, reward.awardDate, reward.comment,
        reward.canReject, reward.assignerType, reward.assignerName, reward.assignerAvatar,
        reward.isLimited, reward.remainCount, reward.isAvailable, categoryName
    )
}
