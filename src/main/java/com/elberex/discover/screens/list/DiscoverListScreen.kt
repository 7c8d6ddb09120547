package com.elberex.discover.screens.list

import com.elberex.discover.DiscoverRouter
import com.elberex.screens.Screen

/** One tab of the discover feed: its materials and tags. */
class DiscoverListScreen : Screen<DiscoverRouter, DiscoverListPresenter, DiscoverListView, DiscoverListInteractor, DiscoverListArguments>(
    DiscoverListPresenter(),
    DiscoverListView(),
    DiscoverListInteractor()
)
