package com.elberex.objectstore

import com.j256.ormlite.dao.Dao

/**
 * Gives the ORMLite DAO of a table class of one database.
 */
interface DaoProvider {
    fun <T, K> provideDao(type: Class<T>): Dao<T, K>
}
