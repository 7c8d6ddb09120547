/*
 * OrmLite table of cached tags, queried and replaced by module.
 */
package com.elberex.categories.data.db

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * A tag of one module; key is "moduleId_id".
 */
@DatabaseTable
class TagTable {
    /**
     * This is the primary key. For example, module 5 and tag 12 give "5_12", so equal tag ids in
     * different modules do not clash.
     */
    @DatabaseField(id = true)
    var key: String = ""
    @DatabaseField
    var id: Int = 0
    @DatabaseField(columnName = COLUMN_MODULE_ID)
    var moduleId: Int = 0
    @DatabaseField
    var name: String = ""

    companion object {
        const val COLUMN_MODULE_ID = "module_id"
    }
}
