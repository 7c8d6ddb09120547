package com.elberex.profile.screens.profile

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The profile screen's rows, rebuilt on each update: downloads, favorites with their count,
 * about you, settings.
 */
@Suppress("FunctionName")
fun ActionsFlow(updates: Flow<Unit>, viewModel: ProfileViewModel): Flow<List<ProfileAction>> =
    updates.map {
        listOf(
            ProfileAction.Downloads,
            ProfileAction.Favorites(viewModel.favoritesService.getFavorites().size),
            ProfileAction.Info,
            ProfileAction.Settings
        )
    }
