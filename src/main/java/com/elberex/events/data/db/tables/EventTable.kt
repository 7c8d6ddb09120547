package com.elberex.events.data.db.tables

import com.elberex.common_api.data.model.FileModel
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * A stored event (its details). One row per event id; [EventListTable] keeps the same columns for
 * the cached list pages.
 */
@DatabaseTable
open class EventTable {

    /** The user's state in the event, as the server's userStatus codes 0 to 6. */
    enum class Status { Available, Requested, Confirmed, WaitConfirm, Participated, Rejected, Missed }

    @DatabaseField(columnName = COLUMN_ID, index = true)
    var id: Int = 0

    @DatabaseField
    var name: String = ""

    @DatabaseField
    var typeId: Int = 0

    @DatabaseField
    var typeName: String = ""

    @DatabaseField
    var withoutDate: Boolean = false

    @DatabaseField
    var confirmVisit: Boolean = false

    @DatabaseField
    var isRequired: Boolean = false

    @DatabaseField
    var registerEndDate: Int = 0

    @DatabaseField
    var userStatus: Status = Status.Available

    @DatabaseField
    var adminComment: String = ""

    @DatabaseField
    var url: String = ""

    @DatabaseField
    var trainerName: String = ""

    @DatabaseField
    var trainerOrganization: String = ""

    @DatabaseField
    var description: String = ""

    @DatabaseField
    var schedule: String = ""

    @DatabaseField
    var isNew: Boolean = false

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var materials: FileModel? = null

    @DatabaseField
    var isShareMaterials: Boolean = false

    @DatabaseField
    var isFavorite: Boolean = false

    @DatabaseField
    var isRating: Boolean = false

    @DatabaseField
    var points: Int = 0

    @DatabaseField
    var maxPoints: Int = 0

    @DatabaseField
    var scores: Int = 0

    @DatabaseField
    var isLimitReached: Boolean = false

    /** The start of the next day of the event (seconds). */
    @DatabaseField
    var nextDate: Int = 0

    @DatabaseField
    var daysCount: Int = 0

    /** The number of the next day among [daysCount]. */
    @DatabaseField
    var dayIndex: Int = 0

    @DatabaseField
    var hasMultipleSessions: Boolean = false

    @DatabaseField
    var isRegistrationAvailable: Boolean = false

    /** When the event next takes place (seconds). */
    val eventTime: Int get() = nextDate

    companion object {
        const val COLUMN_ID = "id"
    }
}
