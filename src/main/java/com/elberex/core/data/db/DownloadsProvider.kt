package com.elberex.core.data.db

import com.elberex.core.data.beans.Download
import com.elberex.objectstore.DaoExtender
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The downloads list of the user.
 */
@Singleton
class DownloadsProvider @Inject constructor(daoProvider: CoreDaoProvider) :
    DaoExtender<Int, Download>(daoProvider, Download::class.java) {

    /** The downloads that were started, in any state but "none". */
    fun getDownloadsWithoutNone(): List<Download> =
        dao.queryBuilder().where().ne("status", Download.STATUS_NONE).query()

    fun dropData() {
        deleteAll()
    }
}
