/*
 * Reads and writes process-event rows through the generic DAO wrapper, filtering by type, entity
 * id and module id. Writes use createOrUpdate, so saving a row with an existing id overwrites that
 * row instead of failing.
 */
package com.elberex.core.features.is_new.data

import com.elberex.core.data.beans.EntityKey
import com.elberex.core.data.db.CoreDaoProvider
import com.elberex.core.features.is_new.data.db.ProcessEventTable
import com.elberex.objectstore.DaoExtender

import java.sql.SQLException

class ProcessEventsProvider @Throws(SQLException::class) constructor(dao: CoreDaoProvider) :
    DaoExtender<EntityKey, ProcessEventTable>(dao, ProcessEventTable::class.java) {
    /**
     * With the object cache off, each query builds new row objects instead of returning instances
     * kept from earlier reads.
     */
    init {
        this.dao.setObjectCache(false)
    }

    fun getListByType(type: ProcessEventTable.Type, ids: List<EntityKey>?): List<ProcessEventTable> {
        val where = dao.queryBuilder()
            .where()
            .eq("type", type)
        // A null id list means no entity filter, so every row of the given type is returned.
        if (ids != null) where.and()
            .`in`("entity_id", ids)
        return where.query()
    }

    fun getListByModuleId(moduleId: Int): List<ProcessEventTable> {
        return dao.queryBuilder()
            .where()
            .eq("module_id", moduleId)
            .query()
    }

    @Throws(SQLException::class)
    fun getListByModuleId(
        type: ProcessEventTable.Type,
        moduleId: Int
    ): List<ProcessEventTable> {
        return dao.queryBuilder()
            .where()
            .eq("type", type)
            .and()
            .eq("module_id", moduleId)
            .query()
    }

    fun getCountByModuleId(
        type: ProcessEventTable.Type,
        moduleId: Int
    ) = dao.queryBuilder()
        .where()
        .eq("type", type)
        .and()
        .eq("module_id", moduleId)
        .countOf()

    @Throws(SQLException::class)
    fun create(entity: ProcessEventTable): Boolean {
        val status = dao.createOrUpdate(entity)
        return status.isCreated || status.isUpdated
    }

    /**
     * All the upserts run as one batch, and the result adds up the changed rows, so three entities
     * that each change one row return 3.
     */
    fun create(entity: List<ProcessEventTable>): Int {
        return dao.callBatchTasks {
            return@callBatchTasks entity.map { dao.createOrUpdate(it) }
                .sumOf { it.numLinesChanged }
        }
    }

    /**
     * Removes every row whose id column matches one of the given values.
     */
    fun deleteByIds(ids: List<Int>) {
        val builder = dao.deleteBuilder()
        builder.where().`in`("id", ids)
        builder.delete()
    }
}
