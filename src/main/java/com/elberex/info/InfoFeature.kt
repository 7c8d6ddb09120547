/*
 * Registers the info module's providers with the app's dependency container and hands out the
 * feature object. createDependencies returns a DependencyContainer whose @Provides methods build
 * the compound repository, the search repository, a string provider, a downloads handler and the
 * search view model. Each provider resolves its own inputs through instance, which asks the
 * application assembly by class when the provider runs. Only the compound repository carries
 * @Singleton here. The container has to be added to the assembly before anything asks for these
 * types.
 */
package com.elberex.info

import android.content.Context
import com.elberex.core.app.BaseApp
import com.elberex.core.data.beans.Download
import com.elberex.core.data.beans.DownloadsHandler
import com.elberex.core.providers.MemoryService
import com.elberex.core.services.DownloadManager
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.feather.Provides
import com.elberex.info.screens.search.SearchViewModel
import com.elberex.info.services.InfoAnalitycService
import com.elberex.info.services.InfoContextInteractorService
import com.elberex.info.services.InfoContextInteractorServiceInterface
import com.elberex.info.services.InfoStringProvider
import com.elberex.info.services.repo.InfoCompoundRepository
import com.elberex.info.services.repo.InfoRepository
import com.elberex.screens.assembly.DependencyContainer
import javax.inject.Singleton
import com.elberex.info.data.repository.InfoRepository as InfoSearchRepository

class InfoFeature : InfoFeatureApi {
    companion object {
        /**
         * The reified type parameter supplies the class to the assembly, so a lookup happens at
         * call time, not when the container object is created.
         */
        private inline fun <reified T : Any> instance(): T = BaseApp.getApplication().assembly.getInstance(T::class.java)

        /**
         * The info module's providers; each looks its own dependencies up in the app's assembly
         * when first asked.
         */
        fun createDependencies() = object : DependencyContainer {

            // The module id comes from the "infos" support module configuration and falls back to
            // 0 when that configuration is absent.
            @Provides
            @Singleton
            fun infoCompoundRepository(): InfoCompoundRepository = InfoCompoundRepository(
                instance<ConfigurationManager>().getSupportModuleConfiguration("infos")?.id ?: 0,
                instance<InfoRepository>()
            )

            // Built from the data repository and the download manager, the two inputs its search
            // and download state need.
            @Provides
            fun infoSearchRepository(): InfoSearchRepository =
                InfoSearchRepository(instance<InfoRepository>(), instance<DownloadManager>())

            @Provides
            fun infoStringProvider(): InfoStringProvider = InfoStringProvider(instance<Context>())

            // Hands out the concrete service from the assembly under its interface type.
            @Provides
            fun infoContextInteractor(): InfoContextInteractorServiceInterface = instance<InfoContextInteractorService>()

            // The handler holds no state; every call to handle does its own download manager
            // lookup.
            @Provides
            fun downloadsHandler(): DownloadsHandler = object : DownloadsHandler {
                override fun handle(items: List<com.elberex.core.data.beans.ItemDownload>) {
                    val downloadManager = instance<DownloadManager>()
                    // Each item is wrapped in a Download and recorded one by one; an empty list
                    // records nothing.
                    items.forEach { downloadManager.record(Download(it)) }
                }
            }

            // The search repository and the downloads handler it takes are both types this
            // container provides.
            @Provides
            fun searchViewModel(): SearchViewModel = SearchViewModel(
                instance<DownloadManager>(),
                instance<DownloadsHandler>(),
                instance<FavoritesService>(),
                instance<InfoSearchRepository>(),
                instance<NetworkStateProvider>(),
                instance<MemoryService>(),
                instance<InfoAnalitycService>()
            )
        }
    }
}
