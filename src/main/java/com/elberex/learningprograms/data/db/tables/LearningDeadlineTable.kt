package com.elberex.learningprograms.data.db.tables

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * The deadline of one node of a track (parentId); time and warning in seconds, 0 for none.
 */
@DatabaseTable
class LearningDeadlineTable {
    @DatabaseField(id = true)
    var id: Int = 0
    @DatabaseField(columnName = "entity_id")
    var entityId: Int = 0
    @DatabaseField(columnName = "parent_id")
    var parentId: Int = 0
    @DatabaseField
    var time: Int = 0
    @DatabaseField
    var warning: Int = 0
}
