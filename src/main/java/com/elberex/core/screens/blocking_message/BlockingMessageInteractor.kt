package com.elberex.core.screens.blocking_message

import com.elberex.core.features.blocking_message.data.db.BlockingMessageTable
import com.elberex.core.features.blocking_message.data.network.BlockingMessageApiService
import com.elberex.core.services.repository.runCoroutine
import com.elberex.objectstore.DaoExtender
import com.elberex.objectstore.DaoProvider
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/**
 * The blocking messages stored with the admin channel: loaded from the server (the stored ones stay
 * when that fails), those still blocking, in their order, and marking one read (no longer
 * blocking) here and on the server.
 */
class BlockingMessageInteractor @Inject constructor(
    daoProvider: DaoProvider,
    private val apiService: BlockingMessageApiService
) : Interactor() {

    private val store = DaoExtender<Int, BlockingMessageTable>(daoProvider, BlockingMessageTable::class.java)

    suspend fun load() {
        try {
            apiService.retrofitService.getBlockingMessages(BlockingMessageApiService.SCOPE_BLOCK).success
                ?.let { list -> store.set(list.map { BlockingMessageTable(it) }) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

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
        // Not told (no connection): the next load brings the message back, and it is shown again.
        runCoroutine<Any> { execute { apiService.retrofitService.unblockMessage(id) } }
    }
}
