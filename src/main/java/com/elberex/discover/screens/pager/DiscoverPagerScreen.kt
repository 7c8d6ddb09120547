package com.elberex.discover.screens.pager

import com.elberex.discover.DiscoverRouter
import com.elberex.screens.Screen

/** The discover feed: one tab per category, with search, sort and tag filters. */
class DiscoverPagerScreen : Screen<DiscoverRouter, DiscoverPagerPresenter, DiscoverPagerView, DiscoverPagerInteractor, DiscoverPagerArguments>(
    DiscoverPagerPresenter(),
    DiscoverPagerView(),
    DiscoverPagerInteractor()
)
