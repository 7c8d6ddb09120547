/*
 * Gives JsonTypePersister the ImageModel class to convert, and shares one instance that is created
 * on first use.
 */
package com.elberex.core.data

import com.elberex.common_api.data.model.ImageModel
import com.elberex.core.data.db.JsonTypePersister
import java.lang.reflect.Type

/**
 * Stores an [ImageModel] column as JSON.
 */
class ImageModelPersister : JsonTypePersister<ImageModel>() {

    override fun getType(): Type = ImageModel::class.java

    companion object {
        @JvmStatic
        val singleton by lazy { ImageModelPersister() }
    }
}
