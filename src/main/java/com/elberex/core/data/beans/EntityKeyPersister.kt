/*
 * Lets ORMLite store EntityKey columns as JSON through JsonTypePersister.
 */
package com.elberex.core.data.beans

import com.elberex.core.data.db.JsonTypePersister
import java.lang.reflect.Type

/**
 * Stores an [EntityKey] column as JSON.
 */
class EntityKeyPersister : JsonTypePersister<EntityKey>() {

    override fun getType(): Type = EntityKey::class.java

    companion object {
        /**
         * JvmStatic produces the static getSingleton() that ORMLite looks for.
         */
        @JvmStatic
        val singleton by lazy { EntityKeyPersister() }
    }
}
