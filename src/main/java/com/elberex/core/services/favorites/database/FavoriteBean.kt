/*
 * Maps one favorited entity to an ORMLite table row, filled either by the database or from a
 * network FavoriteDto. The row key is an EntityKey holding a type and an id. Its setter copies
 * both into the separate entity_type and entity_id columns so those columns can be queried on
 * their own. The DTO constructor accepts only the listed entity types and falls back to the field
 * defaults for most null DTO values. Equality depends on the key alone.
 */
package com.elberex.core.services.favorites.database

import com.elberex.commonresources.data.api.Image
import com.elberex.core.SystemExt
import com.elberex.core.data.beans.EntityKey
import com.elberex.core.data.beans.EntityKeyPersister
import com.elberex.core.services.favorites.network.FavoriteDto
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@Suppress("KDocUnresolvedReference")
@DatabaseTable
class FavoriteBean() {

    companion object {

        /**
         * These are the only entity_type values the DTO constructor keeps.
         */
        const val TYPE_LEARNING_PROGRAM = "learning_program"
        const val TYPE_LEARNING_TRACK = "learning_track"
        const val TYPE_TEST = "test"
        const val TYPE_TASK = "task"
        const val TYPE_INTERVIEW = "interview"
        const val TYPE_INFO_MATERIAL = "info"
        const val TYPE_INFO_CATEGORY = "info_category"
        const val TYPE_EVENT = "event"
        const val TYPE_SHOP_PRODUCT = "shop_product"
        const val TYPE_TEAM = "team"
        const val TYPE_DISCOVER = "discover"
        const val TYPE_COMPETENCY = "competency_test"

        /**
         * Column names are shared within the module so queries can name the key and its mirrored
         * parts.
         */
        internal const val COLUMN_ID = "id"
        internal const val COLUMN_ENTITY_TYPE = "entity_type"
        internal const val COLUMN_ENTITY_ID = "entity_id"
    }

    /**
     * Mirrors the key's id. Writing this field directly does not change id.
     */
    @DatabaseField(columnName = COLUMN_ENTITY_ID)
    var entityId: Int = 0

    /**При установке также обновляет [entityId] и [entityType]*/
    @DatabaseField(columnName = COLUMN_ID, id = true,
                   persisterClass = EntityKeyPersister::class)
    /**
     * The initial value skips the custom setter, so the defaults of entityId (0) and entityType
     * ("") are set to match this key by hand.
     */
    var id: EntityKey = EntityKey(entity_type = "", entity_id = 0)
        set(value) {
            field = value
            entityId = value.entityId
            entityType = value.entityType
        }

    @DatabaseField(columnName = COLUMN_ENTITY_TYPE)
    var entityType: String = ""

    @DatabaseField
    var name: String = ""

    @DatabaseField
    var moduleId: Int = -1

    @DatabaseField
    var moduleName: String = ""

    /**
     * Defaults to the current time in whole seconds cut to Int. The DTO constructor overwrites it
     * with dto.createdAt.
     */
    @DatabaseField
    var createdAt: Int = SystemExt.currentTimeSeconds().toInt()

    @DatabaseField
    var categoryName: String = ""

    @DatabaseField
    var levelName: String = ""

    @DatabaseField
    var subcategoryName: String = ""

    @DatabaseField
    var chiefEmail: String = ""

    @DatabaseField
    var chiefName: String = ""

    @DatabaseField
    var contextEntityType: String = ""

    @DatabaseField
    var contextEntityName: String = ""

    /**
     * SERIALIZABLE makes ORMLite store the Image as a serialized blob, not as separate columns.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var image: Image? = null

    /**дедлайн сдачи*/
    @DatabaseField
    var deadlineForPassingAt: Long? = null

    @DatabaseField
    var deadlineForPassingNoticeForTime: Long? = null

    /**конечная дата*/
    @DatabaseField
    var endTime: Long? = null

    @DatabaseField
    var categoryId: Int = 0

    @DatabaseField
    var levelId: Int = 0

    @DatabaseField
    var subcategoryId: Int = 0

    @DatabaseField
    var startDate: Long = 0

    @DatabaseField
    var type: Int = 0

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var video: VideoQualityBean? = null

    /**цена*/
    @DatabaseField
    var price: Long = 0

    @DatabaseField
    var isDirectSubordinate: Int = 0

    @DatabaseField
    var contextEntityId: Int = 0

    /**
     * Setting id first also fills entityId and entityType through the setter before the remaining
     * fields are copied.
     */
    constructor(dto: FavoriteDto) : this() {

        // For example, a DTO type of "test" with id 7 gives the key ("test", 7). An unlisted type
        // such as "video" with id 7 gives ("", 7), and the entityType column also becomes "".
        id = EntityKey(entity_type = when(dto.entityType) {
            TYPE_LEARNING_PROGRAM,
            TYPE_LEARNING_TRACK,
            TYPE_INFO_MATERIAL,
            TYPE_TASK,
            TYPE_TEAM,
            TYPE_TEST,
            TYPE_EVENT,
            TYPE_DISCOVER,
            TYPE_INTERVIEW,
            TYPE_SHOP_PRODUCT,
            TYPE_INFO_CATEGORY,
            TYPE_COMPETENCY -> dto.entityType
            else -> ""
        }, entity_id = dto.entityId)
        // Here and below, "?: field" keeps the default when the DTO value is null. For example, a
        // null categoryId leaves categoryId at 0.
        name = dto.name ?: name
        // moduleId and createdAt are copied without a fallback.
        moduleId = dto.moduleId
        moduleName = dto.moduleName ?: ""
        createdAt = dto.createdAt
        // image and both deadlines are copied as they are, so a null in the DTO stays null.
        image = dto.image
        deadlineForPassingAt = dto.deadlineForPassingAt
        deadlineForPassingNoticeForTime = dto.deadlineForPassingNoticeForTime
        endTime = dto.endTime
        categoryId = dto.categoryId ?: categoryId
        categoryName = dto.categoryName ?: categoryName
        levelId = dto.levelId ?: levelId
        levelName = dto.levelName ?: levelName
        subcategoryId = dto.subcategoryId ?: subcategoryId
        subcategoryName = dto.subcategoryName ?: subcategoryName
        startDate = dto.startDate ?: startDate
        type = dto.type ?: type
        // Copies the DTO's sd and hd into a new VideoQualityBean. Without a DTO video, the field
        // stays null.
        video = dto.video?.let {
            VideoQualityBean(
                sd = it.sd,
                hd = it.hd
            )
        } ?: video
        price = dto.price ?: price
        chiefEmail = dto.chiefEmail ?: chiefEmail
        chiefName = dto.chiefName ?: chiefName
        isDirectSubordinate = dto.isDirectSubordinate() ?: isDirectSubordinate
        // When the DTO has no context, all three context fields keep their defaults.
        contextEntityId = dto.context?.entityId ?: contextEntityId
        contextEntityName = dto.context?.entityName ?: contextEntityName
        // Takes the context entity type; without one, a name equal to TYPE_LEARNING_TRACK is
        // stored as that constant, anything else keeps the empty default.
        contextEntityType = dto.context?.entityType ?: when(dto.context?.entityName) {
            TYPE_LEARNING_TRACK -> TYPE_LEARNING_TRACK
            else -> contextEntityType
        }
    }

    /**
     * Equality and hashCode both use only the key, so equal beans hash alike whatever their
     * content fields hold.
     */
    override fun equals(other: Any?): Boolean {
        // Null and objects of any other type are never equal to a bean.
        if (other !is FavoriteBean) {
            return false;
        }
        // Compares the keys with ==, which calls EntityKey.equals.
        return other.id == this.id
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + createdAt
        result = 31 * result + image.hashCode()
        result = 31 * result + categoryId
        result = 31 * result + categoryName.hashCode()
        result = 31 * result + levelId
        result = 31 * result + levelName.hashCode()
        result = 31 * result + subcategoryId
        result = 31 * result + subcategoryName.hashCode()
        result = 31 * result + startDate.hashCode()
        result = 31 * result + type
        result = 31 * result + video.hashCode()
        result = 31 * result + price.hashCode()
        result = 31 * result + chiefEmail.hashCode()
        result = 31 * result + chiefName.hashCode()
        result = 31 * result + isDirectSubordinate
        return id.hashCode()
    }
}
