package com.elberex.authorization.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.keyvaluestore.KeyValueStore

/**
 * Whether the cached data was dropped since the last full load (another user signed in, or the
 * first start), so the next load is a full one. Reading it clears it.
 */
class IsDataDroppedUseCase(private val store: KeyValueStore) : UseCase<Unit, Boolean>() {

    override suspend fun execute(args: Unit): Boolean {
        val dropped = store.getBoolean(KEY_DATA_DROPPED, true)
        store.setBoolean(KEY_DATA_DROPPED, false)
        return dropped
    }

    companion object {
        const val KEY_DATA_DROPPED = "is_data_dropped"
    }
}
