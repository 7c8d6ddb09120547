/*
 * Stores one node of a learning tree as an ORMLite row. Each node points to its parent through
 * parentId and is sorted among its siblings by order. The companion constants give the column
 * names that query builders use to filter on those fields.
 */
package com.elberex.learningprograms.data.db.tables

import com.elberex.common_api.data.model.ImageModel
import com.elberex.core.data.ImageModelPersister
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable()
class LearningNodeTable {
    @DatabaseField(columnName = COLUMN_ENTITY_ID)
    var entityId = 0
    /**
     * This is the primary key, and it uses the default column name. entityId is a separate column
     * named COLUMN_ENTITY_ID.
     */
    @DatabaseField(id = true)
    var id = 0
    @DatabaseField(persisterClass = ImageModelPersister::class)
    var image: ImageModel? = null
    @DatabaseField
    var isLast = false
    @DatabaseField(columnName = COLUMN_ORDER)
    // Порядок элемента
    var order = 0
    @DatabaseField(columnName = COLUMN_PARENT_ID)
    // Идентификатор родителя в дереве
    var parentId = 0
    @DatabaseField
    var updatedAt = 0
    @DatabaseField
    var name = ""
    @DatabaseField(columnName = COLUMN_ENTITY_TYPE)
    var entityType = ""
    @DatabaseField
    var isAvailable = true

    companion object {
        const val COLUMN_ENTITY_ID = "entity_id"
        const val COLUMN_ORDER = "order"
        const val COLUMN_PARENT_ID = "parent_id"
        const val COLUMN_ENTITY_TYPE = "entity_type"
    }
}
