package com.elberex.profile.screens.favorites

import com.elberex.profile.ProfileAndroidRouter
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import javax.inject.Inject

/** My favorites: search, filter by kind, sort, open an item or remove it from favorites. */
class FavoriteMaterialsListScreen @Inject constructor(
    presenter: FavoriteMaterialsListPresenter,
    view: FavoriteMaterialsListView,
    interactor: FavoriteMaterialsListInteractor
) : Screen<ProfileAndroidRouter, FavoriteMaterialsListPresenter, FavoriteMaterialsListView, FavoriteMaterialsListInteractor, ScreenArguments>(presenter, view, interactor)
