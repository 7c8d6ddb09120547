/*
 * A persister that stores one FileModel column as JSON.
 */
package com.elberex.core.data

import com.elberex.common_api.data.model.FileModel
import com.elberex.core.data.db.JsonTypePersister
import java.lang.reflect.Type

/**
 * Stores a [FileModel] column as JSON.
 */
class FileModelPersister : JsonTypePersister<FileModel>() {

    override fun getType(): Type = FileModel::class.java

    companion object {
        /**
         * JvmStatic provides the static getSingleton that ORMLite looks up on persister classes.
         */
        @JvmStatic
        val singleton by lazy { FileModelPersister() }
    }
}
