/*
 * Queries and deletes learning node rows that belong to parent items, identified by "parent_id".
 * Nodes can be read as an ordered list, as a map from each parent to its item ids, or as entity
 * keys for one parent.
 */
package com.elberex.learningprograms.data.db.providers

import com.elberex.core.data.beans.EntityKey
import com.elberex.learningprograms.LearnProgramsDaoProvider
import com.elberex.learningprograms.data.LearningItemId
import com.elberex.learningprograms.data.db.tables.LearningNodeTable
import com.elberex.objectstore.DaoExtender
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class LearningNodesProvider @Inject constructor(daoProvider: LearnProgramsDaoProvider) :
        DaoExtender<Int, LearningNodeTable>(daoProvider, LearningNodeTable::class.java) {

    /**
     * Nodes come back sorted ascending by their "order" column.
     */
    fun getList(itemId: Int): List<LearningNodeTable> {
        val queryBuilder = dao.queryBuilder()
        queryBuilder.where().eq("parent_id", itemId)
        return queryBuilder.orderBy("order", true).query()
    }

    fun deleteByParentId(itemId: Int) {
        val deleteBuilder = dao.deleteBuilder()
        deleteBuilder.where().eq("parent_id", itemId)
        deleteBuilder.delete()
    }

    /**
     * Only entity_id, entity_type and parent_id are loaded, so the other fields of the fetched
     * rows stay unset. For ids [5, 7] where only 5 has nodes, the map holds just key 5, with one
     * id string per node.
     */
    fun getProgramToNodesMap(ids: List<Int>): Map<Int, List<String>> {
        return dao.queryBuilder().apply {
            selectColumns("entity_id", "entity_type", "parent_id")
            where().`in`("parent_id", ids)
        }.query().groupBy(
                keySelector = LearningNodeTable::parentId,
                valueTransform = { item -> LearningItemId.get(item.entityType, item.entityId) }
        )
    }

    fun getIds(parentId: Int): List<EntityKey> {
        return dao.queryBuilder().apply {
            selectColumns("entity_id", "entity_type", "parent_id")
            where().`in`("parent_id", parentId)
        }.query().map { item -> EntityKey(item.entityType, item.entityId) }
    }
}
