package com.elberex.discover.data.providers

import com.elberex.discover.data.beans.DiscoverCategoryBean
import com.elberex.objectstore.DaoExtender
import javax.inject.Inject
import javax.inject.Singleton

/** The stored discover categories, for reading offline. */
@Singleton
class DiscoversCategoryProvider @Inject constructor(daoProvider: DiscoverDaoProvider) :
    DaoExtender<Int, DiscoverCategoryBean>(daoProvider, DiscoverCategoryBean::class.java)
