package com.elberex.core.services.favorites.network

/**
 * What is sent to change favorites: the items with their new state, and optionally the item
 * they were marked in (e.g. the track of a program).
 */
class FavoritesSendModel {
    class SendItem(val id: Int, val isFavorite: Boolean, val createdAt: Int)

    class ContextItem(val entityId: Int, val entityType: String)
}
