/*
 * Removes a favorite entity, then refreshes the list and shows a confirmation message.
 */
package com.elberex.profile.screens.dashboard

import com.elberex.common_utils.notification.Message
import com.elberex.profile.R_2
import com.elberex.profile.screens.dashboard.adapter.favorites.FavoriteClickArguments
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun DashboardScreen.removeFromFavorites(favoritesListUpdate: ((Any?) -> Unit)?, arguments: FavoriteClickArguments, favoriteEntityType: String) {
    // The removal runs on the IO dispatcher. The following steps resume on the caller's context.
    withContext(Dispatchers.IO) {
        arguments.removeFavoriteEntity(favoriteEntityType)
    }
    // The list callback receives null, and nothing is refreshed when the callback is absent.
    favoritesListUpdate?.invoke(null)
    showMessage(Message.Resource(R_2.string.common_removed_from_favorites_alert))
}
