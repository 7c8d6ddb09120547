/*
 * Declares the ORMLite row that holds an event count for one named category and module. The row is
 * keyed by a composite EntityKey, which is stored through a custom persister.
 */
package com.elberex.core.features.is_new.data

import com.elberex.core.data.beans.EntityKey
import com.elberex.core.data.beans.EntityKeyPersister
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable
class EventCountTable {
    /**
     * These category names are stored in the name column and matched by the name query; Unknown is
     * the value of a row whose name was never set.
     */
    enum class Name {
        Discovers,
        Tests,
        Interviews,
        TestChecked,
        InfoCategories,
        Infos,
        Events,
        BadgesAssignments,
        Messages,
        SupportChat,
        Scorm,
        ShopOrders,
        CompetencyTests,
        LearningPrograms,
        LearningProgramChecked,
        LearningTrack,
        Tasks,
        TaskAnswerStatuses,
        MyTeam,
        EventsAvailable,
        EventsAssigned,
        Unknown
    }

    @DatabaseField(columnName = COLUMN_COUNT)
    var count: Int = 0

    @DatabaseField(columnName = COLUMN_MODULE_ID)
    var moduleId: Int = 0

    @DatabaseField(id = true, persisterClass = EntityKeyPersister::class)
    var id: EntityKey = EntityKey("", 0)

    @DatabaseField(columnName = COLUMN_NAME)
    var name: Name = Name.Unknown

    companion object {
        const val COLUMN_NAME: String = "name"
        const val COLUMN_COUNT: String = "count"
        const val COLUMN_MODULE_ID: String = "module_id"
    }
}
