package com.elberex.info.services.repo

import com.elberex.core.services.repository.CompoundRepository
import com.elberex.core.services.repository.EmitListener
import com.elberex.core.services.repository.Source
import com.elberex.core.services.synchronization.Synchronizable
import com.elberex.core.services.synchronization.UpdateListener
import com.elberex.info.data.local.InfoCategory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The info module's data for the app's synchronization and screens: a category as stored
 * ([Source.DATABASE]) and, when asked for the network, as fetched anew. As the module's
 * [Synchronizable], a sync is the [synchronize] of the whole knowledge base.
 */
class InfoCompoundRepository(
    moduleId: Int,
    val repository: InfoRepository
) : CompoundRepository<InfoCategory>(moduleId), Synchronizable {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Emits the category as stored, then (for [Source.NETWORK]) fetches it and emits it again;
     * an error (or a category that does not exist) goes to onError.
     */
    suspend fun updatedAtData(
        emitter: EmitListener<InfoCategory>,
        request: InfoRepository.CategoryID,
        source: Source
    ) {
        emitter.onStart()
        try {
            if (source == Source.DATABASE) {
                repository.getCategory(request.id)?.let { emitter.onSuccess(it, Source.DATABASE) }
            } else {
                repository.fetchCategory(request.id)
                emitter.onSuccess(
                    repository.getCategory(request.id) ?: throw NoSuchElementException("info category ${request.id}"),
                    Source.NETWORK
                )
            }
        } catch (e: Exception) {
            emitter.onError(e)
        }
        emitter.onCompleted()
    }

    /** The full synchronization: the whole knowledge base. */
    suspend fun synchronize() = repository.fetchAll()

    override fun sync(listener: UpdateListener) {
        scope.launch {
            try {
                synchronize()
            } catch (e: Exception) {
                listener.onError(e)
                return@launch
            }
            listener.onEndUpdate()
        }
    }
}
