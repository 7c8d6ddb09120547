/*
 * Function object that returns the KeyValueStore from the app assembly each time it is invoked.
 */
package com.elberex.core.services.analytics

import com.elberex.core.app.BaseApp
import com.elberex.keyvaluestore.KeyValueStore

internal object KeyValueStoreProvider : () -> Any? {

    override fun invoke(): Any? {
        return BaseApp.getApplication().assembly.getInstance(KeyValueStore::class.java)
    }
}
