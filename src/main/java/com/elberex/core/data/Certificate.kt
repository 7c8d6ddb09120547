/*
 * An ORMLite row of certificates. Its id column holds a Key of entity type and id, stored as JSON,
 * and the item list is stored as JSON too. The no-argument constructor leaves defaults for ORMLite
 * to fill, and the other one builds the key.
 */
package com.elberex.core.data

import com.elberex.core.data.db.JsonTypePersister
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable
import java.lang.reflect.Type

/**
 * The certificates of one program, track or test (keyed by entity type and id), stored so they
 * can be shown offline.
 */
@DatabaseTable(tableName = "certificates")
class Certificate() : Serializable {

    /**
     * The whole key sits in one column, so two rows are the same only when both entity type and id
     * match.
     */
    @DatabaseField(id = true, persisterClass = KeyPersister::class)
    var id: Key = Key()

    @DatabaseField
    var order: Int = 0

    @DatabaseField
    var name: String? = null

    @DatabaseField(columnName = "module_id")
    var moduleId: Int = 0

    @DatabaseField(columnName = "module_title")
    var moduleTitle: String? = null

    @DatabaseField(columnName = "certificate_list", persisterClass = CertificateListPersister::class)
    var certificateList: List<CertificateItem> = emptyList()

    constructor(
        entityId: Int,
        entityType: String,
        order: Int,
        name: String?,
        moduleId: Int,
        moduleTitle: String?,
        certificateList: List<CertificateItem>
    ) : this() {
        // Key takes the type first and then the id, the reverse of this constructor's parameter
        // order.
        this.id = Key(entityType, entityId)
        this.order = order
        this.name = name
        this.moduleId = moduleId
        this.moduleTitle = moduleTitle
        this.certificateList = certificateList
    }

    data class Key(val entityType: String = "", val entityId: Int = 0) : Serializable

    class KeyPersister : JsonTypePersister<Key>() {

        override fun getType(): Type = Key::class.java

        companion object {
            @JvmStatic
            val singleton by lazy { KeyPersister() }
        }
    }
}
