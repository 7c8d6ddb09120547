/*
 * Builds a learning item row from the server's LearningItemDto. Each nullable DTO field becomes a
 * non-null value (0, 0f, false or an empty string), except the image and the two track order
 * strings, which stay null when absent. The string id is the primary key. The COLUMN_ constants
 * name the entity id, entity type, update time, category, module and direct-availability columns,
 * so code outside this class can refer to them by name. ORMLite builds rows it reads through the
 * no-argument constructor, so every field starts at its declared default until the ORM sets it.
 */
package com.elberex.learningprograms.data.db.tables

import com.elberex.common_api.data.model.ImageModel
import com.elberex.core.data.ImageModelPersister
import com.elberex.core.toBoolean
import com.elberex.learningprograms.data.LearningItemId
import com.elberex.learningprograms.data.api.response.LearningItemDto
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * A learning item (track or program) of a module; id is the learning item id ("learning_track_7").
 */
@DatabaseTable
class LearningItemTable() {
    @DatabaseField(id = true, columnName = COLUMN_ID)
    var id: String = ""
    @DatabaseField(columnName = COLUMN_ENTITY_ID)
    var entityId: Int = 0
    @DatabaseField(columnName = COLUMN_ENTITY_TYPE)
    var entityType: String = ""
    @DatabaseField
    var name: String = ""
    @DatabaseField
    var description: String = ""
    @DatabaseField(columnName = COLUMN_UPDATED_AT)
    var updatedAt: Int = 0
    @DatabaseField
    var order: Int = 0
    @DatabaseField
    var isRequired: Boolean = false
    @DatabaseField(persisterClass = ImageModelPersister::class)
    var image: ImageModel? = null
    @DatabaseField(columnName = COLUMN_CATEGORY_ID)
    var categoryId: Int = 0
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var tags: ArrayList<Int> = ArrayList()
    @DatabaseField
    var isFeedbackAvailable: Boolean = false
    @DatabaseField
    var isFeedbackCommentAvailable: Boolean = false
    @DatabaseField
    var isAnotherUserFeedbackAvailable: Boolean = false
    @DatabaseField
    var deadlineForPassingAt: Int = 0
    @DatabaseField
    var deadlineForPassingNoticeForTime: Int = 0
    @DatabaseField
    var feedbackCount: Int = 0
    @DatabaseField
    var feedbackAverageMark: Float = 0f
    @DatabaseField
    var isFavorite: Boolean = false
    @DatabaseField(columnName = COLUMN_MODULE_ID)
    var moduleId: Int = 0
    @DatabaseField
    var moduleName: String = ""
    @DatabaseField
    var allowCommenting: Boolean = false
    @DatabaseField
    var countComments: Int = 0
    @DatabaseField
    var countNewComments: Int = 0
    @DatabaseField
    var isCommented: Boolean = false
    @DatabaseField
    var allowSkipMaterial: Boolean = false
    @DatabaseField
    var maxPoints: Int = 0
    @DatabaseField(columnName = COLUMN_IS_DIRECT)
    var isDirectAvailable: Boolean = false
    @DatabaseField
    var inRating: Boolean = false
    @DatabaseField
    var trackOrder: String? = null
    @DatabaseField
    var trackOrderVisibility: String? = null

    /**
     * Only this constructor maps server data. A row made with the no-argument constructor keeps
     * its defaults: an empty id, zeros, false and no image.
     */
    constructor(dto: LearningItemDto) : this() {
        // This mapping is the same as in the statistic table, with one more case: "event" becomes
        // "events". Other values pass unchanged, and null becomes an empty string. It must run
        // before the id line, which reads the mapped entityType.
        entityType = when (dto.entityType) {
            "learning_track" -> "trajectory"
            "learning_program" -> "learning_programs"
            "event" -> "events"
            else -> dto.entityType ?: ""
        }
        entityId = dto.entityId ?: 0
        // An id sent by the server wins. Otherwise the id is derived from the mapped type and
        // entityId, so a DTO with neither id nor entity id gets an id built from 0.
        id = dto.id ?: LearningItemId.get(entityType, entityId)
        name = dto.name ?: ""
        description = dto.description ?: ""
        updatedAt = dto.updatedAt ?: 0
        order = dto.order ?: 0
        isRequired = dto.isRequired.toBoolean()
        // Only the wide image is kept, wrapped in an ImageModel and stored through
        // ImageModelPersister. Without one, the column holds null.
        image = dto.imageWide?.let { ImageModel(it) }
        categoryId = dto.categoryId ?: 0
        // The tags are copied into an ArrayList, the type the serializable column stores. A null
        // tag list gives an empty one.
        tags = ArrayList(dto.tags.orEmpty())
        isFeedbackAvailable = dto.isFeedbackAvailable.toBoolean()
        isFeedbackCommentAvailable = dto.isFeedbackCommentAvailable.toBoolean()
        isAnotherUserFeedbackAvailable = dto.isAnotherUserFeedbackAvailable.toBoolean()
        deadlineForPassingAt = dto.deadlineForPassingAt ?: 0
        deadlineForPassingNoticeForTime = dto.deadlineForPassingNoticeForTime ?: 0
        feedbackCount = dto.feedbackCount ?: 0
        // A missing average mark is stored as 0f, the same value as a real zero mark.
        feedbackAverageMark = dto.feedbackAverageMark ?: 0f
        isFavorite = dto.isFavorite.toBoolean()
        moduleId = dto.moduleId ?: 0
        moduleName = dto.moduleName ?: ""
        allowCommenting = dto.allowCommenting.toBoolean()
        countComments = dto.countComments ?: 0
        countNewComments = dto.countNewComments ?: 0
        isCommented = dto.isCommented.toBoolean()
        allowSkipMaterial = dto.allowSkipMaterial.toBoolean()
        maxPoints = dto.maxPoints ?: 0
        isDirectAvailable = dto.isDirectAvailable.toBoolean()
        inRating = dto.inRating.toBoolean()
        // Both track order values are kept exactly as the server sent them, null included.
        // TrackOrder below pairs the same two values.
        trackOrder = dto.trackOrder
        trackOrderVisibility = dto.trackOrderVisibility
    }

    /**
     * How the nodes of a track are taken (trackOrder, e.g. "consecutive") and what is shown of the
     * order (trackOrderVisibility).
     */
    class TrackOrder(val order: String?, val visibility: String?)

    /**
     * These names must match the columnName values in the annotations above. Renaming one side
     * alone breaks any query that uses the constant.
     */
    companion object {
        const val COLUMN_ID = "id"
        const val COLUMN_ENTITY_ID = "entity_id"
        const val COLUMN_ENTITY_TYPE = "entity_type"
        const val COLUMN_UPDATED_AT = "updated_at"
        const val COLUMN_CATEGORY_ID = "category_id"
        const val COLUMN_MODULE_ID = "module_id"
        const val COLUMN_IS_DIRECT = "is_direct_available"
    }
}
