/*
 * Loads rating data from RatingApi and keeps the chosen rating in KeyValueStore. getTopUserRating
 * fetches the first three places plus the caller's own row. getPageFlow pages through everyone
 * after those three, dropping the row at the caller's position. The selected rating is stored
 * under two keys that setSelectedRating writes and getSelectedRating reads back.
 */
package com.elberex.rating.data

import com.elberex.common_api.data.model.FileModel
import com.elberex.common_api.data.model.ImageModel
import com.elberex.core.data.RatingsResponse
import com.elberex.core.data.user.UserStorage
import com.elberex.core.paging.PagedSource
import com.elberex.core.services.CodeException
import com.elberex.core.toBoolean
import com.elberex.core.toInt
import com.elberex.keyvaluestore.KeyValueStore
import com.elberex.rating.data.models.RatingModel
import com.elberex.rating.data.models.RatingUserModel
import com.elberex.rating.services.RatingApi
import com.elberex.rating.services.dtos.RatingResponse
import kotlinx.coroutines.flow.Flow
import kotlin.math.ceil

class RatingRepository(
        private val api: RatingApi,
        private val userStorage: UserStorage,
        private val keyValueStore: KeyValueStore,
) {

    companion object {

        const val SELECTED_RATING_ID = "selected_rating_id"
        const val SELECTED_RATING_IS_MY_TEAM = "selected_rating_is_my_team"
    }

    fun getPageFlow(ratingId: Int, isMyTeam: Boolean): Flow<PagedSource.ResultPage<Int, RatingUserModel>> {

        // Skips any row whose order equals meta.userPosition, since getTopUserRating already adds
        // the caller's row.
        fun mapResponse(response: RatingResponse): List<RatingUserModel> =
                response.users.filter { it.order != response.meta.userPosition }.map {
                    RatingUserModel(
                            order = it.order,
                            id = it.id,
                            name = it.name,
                            image = ImageModel(
                                    FileModel(
                                            it.image?.origin?.url ?: "",
                                            it.image?.origin?.size ?: 0
                                    )
                            ),
                            points = it.points
                    )
                }

        return PagedSource<Int, RatingUserModel>(initialKey = 0) { page ->
            try {
                // The page key is a zero-based index: page 0 asks for offset 3, page 1 for offset
                // 23, each with limit 20.
                val itemOnPage = 20
                // the first three places are loaded separately as the top of the rating
                val response = api.getRatingUsers(
                        id = ratingId,
                        isMyTeam = isMyTeam.toInt(),
                        offset = (page * itemOnPage) + 3,
                        limit = itemOnPage
                ).success!!
                // A next key is offered while page is below ceil((totalCount - 3) / 20); with
                // totalCount 50 that is ceil(2.35) = 3, so pages 0 to 2 get a next key and page 3
                // gets null.
                PagedSource.Page(
                        items = mapResponse(response).toMutableList(),
                        next = if (page.toFloat() < ceil(((response.meta.totalCount - 3f) / itemOnPage).toDouble()).toFloat()) {
                            page + 1
                        } else null,
                        prev = if (page > 0) page - 1 else null,
                )
            } catch (ex: Throwable) {
                // Any failure, including a null success, yields an empty page with no neighbours,
                // which ends paging without surfacing the error.
                PagedSource.Page(emptyList(), null, null)
            }
        }.getFlow()
    }

    /**
     * Asks for zero rows only to read meta.totalCount; a null success throws through !!, and
     * nothing is caught here.
     */
    suspend fun getUsersCount(ratingId: Int, isMyTeam: Boolean): Int =
            api.getRatingUsers(
                    id = ratingId,
                    isMyTeam = isMyTeam.toInt(),
                    offset = 0,
                    limit = 0,
            ).success!!.meta.totalCount

    /**
     * isTeamRating picks TEAM, anything else GROUP; errors and a null success reach the caller.
     */
    suspend fun getRatingList(): List<RatingModel> =
            api.getRatingList().success!!.ratings.map {
                RatingModel(
                        id = RatingModel.RatingId(ratingId = it.id, isMyTeam = it.isMyTeam.toBoolean()),
                        name = it.name,
                        type = if (it.isTeamRating.toBoolean()) RatingModel.Type.TEAM else RatingModel.Type.GROUP,
                )
            }

    fun getSelectedRating(): RatingModel.RatingId? {
        // -1 is the default when nothing was stored, so it means no selection; the team flag
        // defaults to false.
        val id = keyValueStore.getInt(SELECTED_RATING_ID, -1)
        val isMyTeam = keyValueStore.getBoolean(SELECTED_RATING_IS_MY_TEAM, false)
        return if (id == -1) null else RatingModel.RatingId(id, isMyTeam)
    }

    fun setSelectedRating(id: Int, isMyTeam: Boolean) {
        keyValueStore.setInt(SELECTED_RATING_ID, id)
        keyValueStore.setBoolean(SELECTED_RATING_IS_MY_TEAM, isMyTeam)
    }

    /**
     *
     * @param ratingId Идентификатор рейтинга
     * @param isMyTeam  Признак рейтинга команды
     */
    suspend fun getTopUserRating(ratingId: Int, isMyTeam: Boolean): List<RatingUserModel> {
        return try {
            val topTreeUsers = api.getRatingUsers(ratingId, isMyTeam.toInt(), 0, 3)
            val user = userStorage.getUser()
            // The caller's own row uses the stored user, named last name then first name, with
            // position and points from meta.
            val myRating = RatingUserModel(
                    order = topTreeUsers.success!!.meta.userPosition,
                    id = user.id,
                    name = user.lastName + " " + user.firstName,
                    image = ImageModel(
                            FileModel(
                                    user.avatar?.url ?: "",
                                    user.avatar?.size ?: 0
                            )
                    ),
                    points = topTreeUsers.success.meta.userPoints,
            )

            topTreeUsers.success.users.map {
                RatingUserModel(
                        order = it.order,
                        id = it.id,
                        name = it.name,
                        image = ImageModel(
                                FileModel(
                                        it.image?.origin?.url ?: "",
                                        it.image?.origin?.size ?: 0
                                )
                        ),
                        points = it.points
                )
            }.let {
                // If the caller is among the three, the list is returned unchanged; position 0
                // returns only the top; otherwise the caller is appended, e.g. position 12 gives
                // places 1, 2, 3 and 12.
                when {
                    it.any { rating -> rating.id == user.id } -> it
                    myRating.order == 0 -> {
                        //TODO вернуть 4-ого участника рейтинга (на последней позиции)
                        it
                    }
                    else -> {
                        it + myRating
                    }
                }
            }
        } catch (ex: Throwable) {
            ex.printStackTrace()
            // CodeException reaches the caller; any other failure, including a null success,
            // becomes an empty list.
            if (ex is CodeException) throw ex
            emptyList()
        }
    }

    suspend fun getConditions(ratingId: Int): String {
        return try {
            // A null success or any exception gives an empty string, so a missing text and a
            // failed request look the same.
            api.getConditions(ratingId).success?.conditions ?: ""
        } catch (ex: Throwable) {
            ex.printStackTrace()
            ""
        }
    }
}
