package com.elberex.discover.screens.details

import com.elberex.discover.DiscoverRouter
import com.elberex.screens.Screen

/** A material of the discover feed: its video player (or image), its text, likes, views and comments. */
class MaterialDetailsScreen : Screen<DiscoverRouter, DiscoverMaterialDetailsPresenter, DiscoverMaterialDetailsView,
        DiscoverMaterialDetailsInteractor, DiscoverMaterialDetailsArguments>(
    DiscoverMaterialDetailsPresenter(),
    DiscoverMaterialDetailsView(),
    DiscoverMaterialDetailsInteractor()
)
