/*
 * Adds three read queries on event-count rows over the generic DAO wrapper: one by module, one by
 * a set of names, and a check for any positive count.
 */
package com.elberex.core.features.is_new.data

import com.elberex.core.data.beans.EntityKey
import com.elberex.core.data.db.CoreDaoProvider
import com.elberex.objectstore.DaoExtender

import java.sql.SQLException

class EventCountProvider @Throws(SQLException::class) constructor(dao: CoreDaoProvider) :
    DaoExtender<EntityKey, EventCountTable>(
        dao,
        EventCountTable::class.java
    ) {

    fun getByModuleId(moduleId: Int): List<EventCountTable> {
        return dao.queryBuilder().where().eq(EventCountTable.COLUMN_MODULE_ID, moduleId).query()
    }

    /**
     * Returns true as soon as one row has a count above zero; rows whose count is zero or negative
     * are ignored.
     */
    fun hasEvents(): Boolean {
        return dao.queryBuilder().limit(1).where().gt(EventCountTable.COLUMN_COUNT, 0).countOf() > 0
    }

    fun getByName(names: List<EventCountTable.Name>): List<EventCountTable> {
        return dao.queryBuilder().where().`in`(EventCountTable.COLUMN_NAME, names).query()
    }
}
