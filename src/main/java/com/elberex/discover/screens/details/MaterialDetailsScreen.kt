package com.elberex.discover.screens.details

import com.elberex.discover.DiscoverRouter
import com.elberex.screens.Screen
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions

/** A material of the discover feed: its video player (or image), its text, likes, views and comments. It draws its own toolbar. */
@ScreenOptions(hasActionBar = OptionValue.DISABLED)
class MaterialDetailsScreen : Screen<DiscoverRouter, DiscoverMaterialDetailsPresenter, DiscoverMaterialDetailsView,
        DiscoverMaterialDetailsInteractor, DiscoverMaterialDetailsArguments>(
    DiscoverMaterialDetailsPresenter(),
    DiscoverMaterialDetailsView(),
    DiscoverMaterialDetailsInteractor()
)
