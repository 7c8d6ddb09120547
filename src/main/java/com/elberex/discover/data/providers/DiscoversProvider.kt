package com.elberex.discover.data.providers

import com.elberex.discover.data.beans.DiscoverBean
import com.elberex.objectstore.DaoExtender
import javax.inject.Inject
import javax.inject.Singleton

/** The stored discover materials (the last list the server gave), for reading offline. */
@Singleton
class DiscoversProvider @Inject constructor(daoProvider: DiscoverDaoProvider) :
    DaoExtender<Int, DiscoverBean>(daoProvider, DiscoverBean::class.java)
