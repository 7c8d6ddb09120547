/*
 * Builds FavoriteOfflineBean records, the input of FavoritesService.updateFavorite, for each kind
 * of item that can be a favorite. Every public builder goes through offline, which sets the key
 * from a type constant and id and the favorite flag, then applies the builder's own fields.
 */
package com.elberex.core.services.favorites

import com.elberex.commonresources.data.api.Image
import com.elberex.core.data.beans.EntityKey
import com.elberex.core.services.favorites.database.FavoriteBean
import com.elberex.core.services.favorites.database.FavoriteOfflineBean

/**
 * The block runs after the key and flag are set, so anything it assigns to them would win.
 */
private fun offline(type: String, id: Int, isFavorite: Boolean, block: FavoriteOfflineBean.() -> Unit) =
    FavoriteOfflineBean().apply {
        // Type plus id form the key, so equal ids of different types stay separate records.
        this.id = EntityKey(type, id)
        this.isFavorite = isFavorite
        block()
    }

/** A learning program marked (or unmarked) as favorite, inside a track when [trajectoryId] is set. */
fun learningProgramFavorite(
    id: Int,
    name: String,
    moduleId: Int,
    moduleName: String,
    imageWide: Image?,
    categoryId: Int,
    categoryName: String,
    deadlineAt: Long?,
    deadlineNotice: Long?,
    trajectoryId: Int?,
    trajectoryType: String?,
    trajectoryName: String?,
    isFavorite: Boolean
): FavoriteOfflineBean = offline(FavoriteBean.TYPE_LEARNING_PROGRAM, id, isFavorite) {
    this.name = name
    this.moduleId = moduleId
    this.moduleName = moduleName
    this.image = imageWide
    this.categoryId = categoryId
    this.categoryName = categoryName
    this.deadlineForPassingAt = deadlineAt
    this.deadlineForPassingNoticeForTime = deadlineNotice
    // When trajectoryId is null, contextEntityId keeps its default; FavoritesService sends no
    // context for a value of 0.
    trajectoryId?.let { contextEntityId = it }
    // Outside a track, the type and name are stored as empty strings rather than null.
    this.contextEntityType = trajectoryType.orEmpty()
    this.contextEntityName = trajectoryName.orEmpty()
}

/** A learning track marked (or unmarked) as favorite. */
fun learningTrackFavorite(
    id: Int,
    name: String,
    moduleId: Int,
    moduleName: String,
    image: Image?,
    categoryId: Int,
    categoryName: String,
    deadline: Long,
    deadlineNotice: Long,
    isFavorite: Boolean
): FavoriteOfflineBean = offline(FavoriteBean.TYPE_LEARNING_TRACK, id, isFavorite) {
    this.name = name
    this.moduleId = moduleId
    this.moduleName = moduleName
    this.image = image
    this.categoryId = categoryId
    this.categoryName = categoryName
    // Unlike a program's deadlines, these are non-null and are always written.
    this.deadlineForPassingAt = deadline
    this.deadlineForPassingNoticeForTime = deadlineNotice
}

/** A discover video marked (or unmarked) as favorite. */
fun discoverFavorite(id: Int, name: String?, image: Image?, categoryId: Int, isFavorite: Boolean): FavoriteOfflineBean =
    offline(FavoriteBean.TYPE_DISCOVER, id, isFavorite) {
        // A null name is stored as an empty string.
        this.name = name.orEmpty()
        this.image = image
        this.categoryId = categoryId
    }

/** An info category marked (or unmarked) as favorite. */
fun infoCategoryFavorite(id: Int, name: String, image: Image?, isFavorite: Boolean): FavoriteOfflineBean =
    offline(FavoriteBean.TYPE_INFO_CATEGORY, id, isFavorite) {
        this.name = name
        this.image = image
    }
