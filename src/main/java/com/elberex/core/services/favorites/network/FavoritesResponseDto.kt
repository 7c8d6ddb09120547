package com.elberex.core.services.favorites.network

/**
 * `GET favorites` answer: the user's favorite items.
 */
class FavoritesResponseDto(val items: List<FavoriteDto>?)
