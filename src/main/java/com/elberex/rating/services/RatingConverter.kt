/*
 * Maps rating API responses to screen models. The rating list maps one to one. A user's details
 * become a HeaderBean, with badges built by the badge convert and KPI by RatingKpiConverter, plus
 * an ordered map of material groups. The badge convert produces component rows for the badges and
 * for their categories. The current-user flag compares the requested id with the stored user's id.
 */
package com.elberex.rating.services

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.data.api.Image
import com.elberex.common_api.data.model.ImageModel
import com.elberex.core.data.CategoryComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.HasCommentComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.IsLockComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.ItemComponent
import com.elberex.core.data.PointsComponent
import com.elberex.core.data.RatingsResponse
import com.elberex.core.data.Reward
import com.elberex.core.data.TitleDescriptionComponent
import com.elberex.core.data.user.UserStorage
import com.elberex.core.view.adapters.header_expandable.Category
import com.elberex.core.view.results_widget.RewardDataComponent
import com.elberex.dataset.Pair
import com.elberex.rating.data.beans.HeaderBean
import com.elberex.rating.data.beans.Ratings
import com.elberex.rating.data.beans.RewardsBean
import com.elberex.rating.data.models.RatingMaterialModel
import com.elberex.rating.services.dtos.RatingUserResponse
import javax.inject.Inject
import com.elberex.core.data.Category as RewardCategory

/**
 * Turns the rating answers into what the rating screens show: the rating list, a user's details
 * (head, badges, KPI and materials by group) and badge rows.
 */
class RatingConverter @Inject constructor(
    private val userStorage: UserStorage
) {

    companion object {
        /** Kinds that open in their own module; anything else is a learning material. */
        private val CONTENT_TYPES = setOf("tests", "interviews", "task", "events")
    }

    private val kpiConverter = RatingKpiConverter()

    fun convert(response: RatingsResponse): List<Ratings> =
        response.success.ratings.map {
            // The API's integer flags become booleans; any value other than 1 reads as false.
            Ratings(it.id, it.name, it.isMyTeam == 1, it.isTeamRating == 1)
        }

    fun convert(userId: Int, response: RatingUserResponse): Pair<HeaderBean, Map<Category, List<RatingMaterialModel>>> {
        // A missing success body falls back to an empty Data. The header then gets default values
        // and no badges, KPI or materials.
        val data = response.success ?: RatingUserResponse.Data()
        val isCurrentUser = userStorage.getUser().id == userId
        // Locked badges are kept here (hideLocked is false), so the details show every badge.
        val rewards = convert(data.badges, data.categories, false)
        val header = HeaderBean(
            id = userId,
            name = data.name,
            image = data.image?.origin?.url?.let { Image(it) },
            order = data.position,
            points = data.points,
            isCurrentUser = isCurrentUser,
            rewardsBean = RewardsBean(rewards.rewards, rewards.categories),
            kpi = kpiConverter.mapKpi(isCurrentUser, data.kpi)
        )
        // LinkedHashMap keeps the groups in response order. Groups without items are dropped, so
        // no empty titles appear.
        val materials = LinkedHashMap<Category, List<RatingMaterialModel>>()
        data.materials.filter { it.items.isNotEmpty() }.forEach { group ->
            materials[Category(group.id, group.name)] = group.items.map { convert(it) }
        }
        return Pair(header, materials)
    }

    /**
     * Badge rows (awarded first) and the rows of their categories with the points of the awarded
     * badges; with one category or none the category is not shown on the badges.
     */
    fun convert(badges: List<Reward>, categories: List<RewardCategory>, hideLocked: Boolean): RewardDataComponent {
        // Only categories with at least one badge are used. A category without badges neither gets
        // a row nor counts towards isHideCategory.
        val usedCategories = categories.filter { category -> badges.any { it.categoryId == category.id } }
        val names = usedCategories.associate { it.id to (it.name ?: "") }
        val points = mutableMapOf<Int, Int>()
        // Awarded badges move to the top, since true sorts above false in descending order. The
        // sort is stable, so each half keeps the API order.
        val rows = badges
            .filter { !hideLocked || it.isAwarded }
            .sortedByDescending { it.isAwarded }
            .map { badge ->
                val reward = Reward(badge, names[badge.categoryId] ?: "").apply {
                    // Badges spread over two used categories give a size of 2, so each badge shows
                    // its category; if all badges share one category, it is hidden.
                    isHideCategory = usedCategories.size <= 1
                }
                // Only awarded badges add their scores to their category's total; locked ones add
                // nothing.
                if (reward.isAwarded) points[reward.categoryId] = (points[reward.categoryId] ?: 0) + reward.scores
                ComponentData().apply {
                    this += IdComponent(reward.id)
                    if (reward.isNew) this += IsNewComponent
                    if (!reward.comment.isNullOrEmpty()) this += HasCommentComponent
                    if (!reward.isAwarded) this += IsLockComponent
                    this += ImageComponent(Image(reward.icon).apply { medium = reward.icon })
                    // Scores of zero or below show as they are (0, -5); positive ones get a plus
                    // sign (+10).
                    this += TitleDescriptionComponent(
                        if (reward.scores <= 0) reward.scores.toString() else "+" + reward.scores,
                        reward.name
                    )
                    this += ItemComponent(reward)
                    if (usedCategories.size > 1) this += CategoryComponent(names[reward.categoryId] ?: "")
                }
            }
        val categoryRows = usedCategories.map { category ->
            ComponentData().apply {
                this += IdComponent(category.id)
                this += CategoryComponent(category.name ?: "")
                this += ItemComponent(category)
                // A category whose badges are all locked shows 0 points.
                this += PointsComponent(points[category.id] ?: 0)
            }
        }
        return RewardDataComponent(categoryRows, rows)
    }

    /**
     * Kinds in CONTENT_TYPES become Content, and any other entityType becomes Material. The status
     * string is matched against StatusMaterial names ignoring case; a null or unknown status gives
     * NONE. An is_active of 1 means active.
     */
    private fun convert(material: RatingUserResponse.Material) = RatingMaterialModel(
        id = material.id,
        type = if (material.entityType in CONTENT_TYPES) {
            RatingMaterialModel.Type.Content(material.entityType)
        } else {
            RatingMaterialModel.Type.Material(material.entityType)
        },
        title = material.name,
        image = material.image?.let { ImageModel(it) },
        status = material.status
            ?.let { status -> StatusMaterial.values().firstOrNull { it.name.equals(status, true) } }
            ?: StatusMaterial.NONE,
        completeDate = material.completeDate,
        points = material.points,
        maxPoints = material.maxPoints,
        isActive = material.isActive == 1,
        deeplink = material.deeplink
    )
}
