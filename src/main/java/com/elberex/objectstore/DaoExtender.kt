package com.elberex.objectstore

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.stmt.QueryBuilder
import com.j256.ormlite.stmt.Where
import java.sql.SQLException

/**
 * Base of the table providers: the DAO of one table with the usual reads and writes.
 */
open class DaoExtender<K, T>(daoProvider: DaoProvider, type: Class<T>) : DaoObjectReader<K, T>() {

    val dao: Dao<T, K> = daoProvider.provideDao(type)

    override fun objectDao(): Dao<T, K> = dao

    @Throws(SQLException::class)
    open fun getListByIds(ids: Collection<K>, columnName: String = ID_COLUMN): List<T> =
        dao.queryBuilder().where().`in`(columnName, ids).query()

    /** Inserts the row, or replaces the row of the same id. */
    @Throws(SQLException::class)
    open fun addObject(data: T) {
        dao.createOrUpdate(data)
    }

    /** Inserts or replaces each row; a null list adds nothing. */
    @Throws(SQLException::class)
    open fun addList(list: Collection<T>?) {
        list ?: return
        synchronized(dao) { dao.callBatchTasks {
            list.forEach { dao.createOrUpdate(it) }
        } }
    }

    /** Replaces every row of the table with the given ones. */
    @Throws(SQLException::class)
    open fun set(list: Collection<T>) {
        synchronized(dao) { dao.callBatchTasks {
            dao.deleteBuilder().delete()
            list.forEach { dao.createOrUpdate(it) }
        } }
    }

    @Throws(SQLException::class)
    open fun update(data: T) {
        dao.update(data)
    }

    /** Deletes the row with the given id. */
    @Throws(SQLException::class)
    open fun deleteObject(id: K) {
        dao.deleteById(id)
    }

    @Throws(SQLException::class)
    open fun delete(data: T) {
        dao.delete(data)
    }

    @Throws(SQLException::class)
    open fun deleteListByIds(ids: Collection<K>, columnName: String = ID_COLUMN) {
        val builder = dao.deleteBuilder()
        builder.where().`in`(columnName, ids)
        builder.delete()
    }

    @Throws(SQLException::class)
    open fun deleteAll() {
        dao.deleteBuilder().delete()
    }

    /** A query of the named columns only. */
    fun selectColumns(vararg columns: String): QueryBuilder<T, K> =
        dao.queryBuilder().selectColumns(*columns)

    /** The where clause of a new query. */
    fun where(): Where<T, K> = dao.queryBuilder().where()

    /** Sets one column of the row with the given id. */
    @Throws(SQLException::class)
    fun updateColumnValue(id: K, column: String, value: Any?) {
        val builder = dao.updateBuilder()
        builder.updateColumnValue(column, value)
        builder.where().idEq(id)
        builder.update()
    }

    companion object {
        const val ID_COLUMN = "id"
    }
}
