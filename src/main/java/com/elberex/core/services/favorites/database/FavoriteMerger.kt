package com.elberex.core.services.favorites.database

import javax.inject.Inject

/**
 * Lays the changes made on the device and not yet sent ([FavoriteOfflineBean]) over the
 * favorites stored from the server: an item unmarked on the device is left out, one marked on the
 * device and not yet stored is added.
 */
class FavoriteMerger @Inject constructor() {

    fun mergeList(stored: List<FavoriteBean>, offline: List<FavoriteOfflineBean>): List<FavoriteBean> {
        val changes = offline.associateBy { it.id }
        val merged = stored.filter { changes[it.id]?.isFavorite != false }.toMutableList()
        val storedKeys = stored.map { it.id }.toSet()
        offline.filter { it.isFavorite && it.id !in storedKeys }.forEach { merged += toFavoriteBean(it) }
        return merged
    }
}

/** The stored form of a change made on the device. */
internal fun toFavoriteBean(bean: FavoriteOfflineBean) = FavoriteBean().apply {
    id = bean.id
    name = bean.name
    moduleId = bean.moduleId
    moduleName = bean.moduleName
    image = bean.image
    categoryId = bean.categoryId
    categoryName = bean.categoryName
    deadlineForPassingAt = bean.deadlineForPassingAt
    deadlineForPassingNoticeForTime = bean.deadlineForPassingNoticeForTime
    contextEntityId = bean.contextEntityId
    contextEntityType = bean.contextEntityType
    contextEntityName = bean.contextEntityName
    createdAt = bean.createdAt
}
