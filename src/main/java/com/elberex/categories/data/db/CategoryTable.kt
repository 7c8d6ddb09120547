/*
 * OrmLite table of cached categories, queried and replaced by module and type.
 */
package com.elberex.categories.data.db

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * A category of one module and content type; key is "moduleId_type_id".
 */
@DatabaseTable
class CategoryTable {
    /**
     * This is the primary key because id alone repeats across modules and types. For example,
     * module 5, type "learning_items" and id 12 give "5_learning_items_12".
     */
    @DatabaseField(id = true)
    var key: String = ""
    @DatabaseField
    var id: Int = 0
    @DatabaseField(columnName = COLUMN_MODULE_ID)
    var moduleId: Int = 0
    @DatabaseField(columnName = COLUMN_TYPE)
    var type: String = ""
    @DatabaseField
    var name: String = ""
    @DatabaseField
    var order: Int = 0

    /**
     * These column names are the ones CategoriesProvider filters on.
     */
    companion object {
        const val COLUMN_MODULE_ID = "module_id"
        const val COLUMN_TYPE = "type"
    }
}
