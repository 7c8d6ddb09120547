package com.elberex.core.features.is_new.data.db

import com.elberex.core.data.beans.EntityKey
import com.elberex.core.data.beans.EntityKeyPersister
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * A "new" or "checked" mark on one item of a module that is kept until the server has it.
 */
@DatabaseTable
class ProcessEventTable() {

    enum class Type { IsNew, IsChecked }

    @DatabaseField(columnName = "id", generatedId = true)
    var id: Int = 0

    @DatabaseField(columnName = "entity_id", persisterClass = EntityKeyPersister::class)
    var entityId: EntityKey = EntityKey("", 0)

    @DatabaseField(columnName = "type")
    var type: Type = Type.IsNew

    @DatabaseField(columnName = "module_id")
    var moduleId: Int = 0

    @DatabaseField(columnName = "created_at")
    var createdAt: Long = System.currentTimeMillis() / 1000

    constructor(type: Type, moduleId: Int, entityId: EntityKey) : this() {
        this.type = type
        this.moduleId = moduleId
        this.entityId = entityId
    }
}
