package com.elberex.authorization.usecase

import com.elberex.common.features.configuration.configuration_api.usecase.ConfigurationRepository
import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.events.CoreEvents
import com.elberex.core.new_support_services.SupportServicesStore
import com.elberex.core.services.synchronization.tasks.SyncTask
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Loads the company's modules and syncs each module's content, emitting the progress in percent
 * (0 first, 100 last). A module whose sync fails is skipped; the others still load.
 */
class GetContentUseCase(
    private val configurationRepository: ConfigurationRepository,
    private val supportServicesStore: SupportServicesStore
) : UseCase<GetContentUseCase.Arguments, Flow<Int>>() {

    override suspend fun execute(args: Arguments): Flow<Int> = flow {
        emit(0)
        // A forced sync first drops the content stored in the old language, so that each module
        // loads it again instead of keeping what it synced lately.
        if (args.isForce) supportServicesStore.getEventManagers().forEach { manager ->
            manager.moduleEventListener.forEach { it.onEvent(CoreEvents.LocaleChanged()) }
        }
        val synchronizables = configurationRepository.getModuleList()
            .mapNotNull { supportServicesStore.getSynchronizable(it.id) }
        synchronizables.forEachIndexed { index, synchronizable ->
            try {
                SyncTask(synchronizable).run()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            emit((index + 1) * 100 / synchronizables.size)
        }
        if (synchronizables.isEmpty()) emit(100)
    }

    /** [isForce]: sync even what was synced lately (a content language change). */
    class Arguments(val isForce: Boolean)
}
