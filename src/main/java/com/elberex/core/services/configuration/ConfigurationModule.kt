package com.elberex.core.services.configuration

import com.elberex.core.services.configuration.data.ConfigurationModuleDto
import com.elberex.core.services.configuration.data.ModuleIcon
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

/**
 * A module of the company as the configuration lists it (stored per module id): its type, title,
 * availability, place in the menu, settings, icon and, for link modules, the link.
 */
@DatabaseTable
class ConfigurationModule() : Serializable {

    @DatabaseField(id = true)
    @get:JvmName("id")
    var id: Int = 0

    /** The same as [id], for callers that call it as a getter. */
    fun getId(): Int = id

    @DatabaseField
    var type: String = ""

    @DatabaseField
    var title: String? = null

    @DatabaseField
    var isAvailable: Boolean = false

    @DatabaseField
    var order: Int? = null

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var defaultSettings: HashMap<String, Any>? = null

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var icon: ModuleIcon? = null

    @DatabaseField
    var link: String? = null

    constructor(
        id: Int,
        type: String,
        title: String?,
        isAvailable: Boolean,
        order: Int?,
        defaultSettings: HashMap<String, Any>?,
        icon: ModuleIcon? = null,
        link: String? = null
    ) : this() {
        this.id = id
        this.type = type
        this.title = title
        this.isAvailable = isAvailable
        this.order = order
        this.defaultSettings = defaultSettings
        this.icon = icon
        this.link = link
    }

    constructor(dto: ConfigurationModuleDto) : this(
        dto.id,
        dto.type ?: "",
        dto.title,
        dto.available ?: false,
        dto.order,
        dto.defaultSettings,
        dto.icon,
        dto.link
    )

    companion object {
        private const val serialVersionUID = 1L
    }
}
