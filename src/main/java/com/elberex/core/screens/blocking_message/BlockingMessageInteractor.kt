package com.elberex.core.screens.blocking_message

import com.elberex.core.features.blocking_message.data.db.BlockingMessageTable
import com.elberex.objectstore.DaoExtender
import com.elberex.objectstore.DaoProvider
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/**
 * The blocking messages stored with the admin channel: those still blocking, in their order, and
 * marking one read (no longer blocking).
 */
class BlockingMessageInteractor @Inject constructor(
    daoProvider: DaoProvider
) : Interactor() {

    private val store = DaoExtender<Int, BlockingMessageTable>(daoProvider, BlockingMessageTable::class.java)

    fun getBlockingMessages(): List<BlockingMessageTable> =
        try {
            store.getList().filter { it.isBlocked }.sorted()
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }

    fun unblock(id: Int) {
        try {
            store.getObject(id)?.let {
                it.isBlocked = false
                it.isNew = false
                store.update(it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
