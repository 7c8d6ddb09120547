package com.elberex.core.data.db

import com.elberex.core.data.beans.ProfileDataBean
import com.elberex.objectstore.DaoExtender
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Profile data of the users who logged in on this device.
 */
@Singleton
class ProfileDataProvider @Inject constructor(daoProvider: CoreDaoProvider) :
    DaoExtender<Int, ProfileDataBean>(daoProvider, ProfileDataBean::class.java) {

    fun dropData() {
        deleteAll()
    }
}
