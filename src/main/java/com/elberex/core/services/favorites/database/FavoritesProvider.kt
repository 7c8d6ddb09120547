/*
 * Stores favorite records in a local database table keyed by EntityKey. It can read them by entity
 * type, by type and a set of entity ids, or a limited number at a time, and it can replace all
 * rows of one type at once. The DAO comes from the app's provider, and the constructor turns its
 * object cache off so queries build new objects instead of reusing cached ones.
 */
package com.elberex.core.services.favorites.database

import com.elberex.core.app.BaseApp
import com.elberex.core.data.beans.EntityKey
import com.elberex.objectstore.DaoExtender
import java.sql.SQLException
import javax.inject.Singleton

@Singleton
internal class FavoritesProvider : DaoExtender<EntityKey, FavoriteBean> {

    @Throws(SQLException::class)
    constructor() : super(
        BaseApp.getApplication().provide<FavoritesDaoProvider>(),
        FavoriteBean::class.java
    ) {
        dao.setObjectCache(false)
    }

    fun getByType(type: String): List<FavoriteBean> {
        val builder = dao.queryBuilder()
        builder.where().eq("entity_type", type)
        return builder.query()
    }

    fun getByTypeAndIds(type: String, ids: List<Int>): List<FavoriteBean> {
        val builder = dao.queryBuilder()
        builder.where().eq("entity_type", type).and().`in`("entity_id", ids)
        return builder.query()
    }

    /**
     * Deletes every row of the type and then writes each given item, all inside one batch call.
     */
    fun setForType(type: String, it: List<FavoriteBean>) {
        dao.callBatchTasks {
            val builder = dao.deleteBuilder()
            builder.where().eq("entity_type", type)
            builder.delete()

            it.forEach { item ->
                try {
                    dao.createOrUpdate(item)
                } catch (e: Throwable) {
                    // Rethrowing after printing makes the batch fail and passes the error to the
                    // caller.
                    e.printStackTrace()
                    throw e
                }
            }
        }
    }

    @Throws(SQLException::class)
    fun getList(limit: Int): List<FavoriteBean> {
        // A limit of -1 means no limit and returns the base class's list. Any other value is
        // passed to the query's limit.
        if (limit == -1) {
            return list
        }

        return dao.queryBuilder().limit(limit.toLong()).query()
    }

}
