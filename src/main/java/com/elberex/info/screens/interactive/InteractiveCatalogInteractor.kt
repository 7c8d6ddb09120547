/*
 * Supplies the interactive catalog screen with its data and file operations. Category data and
 * view statistics come from the category and compound providers. Download, deletion and storage
 * checks are delegated to the context interactor, and favorite state is read and written through
 * FavoritesService. A network refresh goes through the compound repository, with results relayed
 * to the caller's listener.
 */
package com.elberex.info.screens.interactive

import com.elberex.core.SystemExt
import com.elberex.core.app.BaseApp
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.favorites.infoCategoryFavorite
import com.elberex.core.services.repository.EmitListener
import com.elberex.core.services.repository.MainThreadEmitBuilder
import com.elberex.core.services.repository.Source
import com.elberex.info.data.local.InfoCategory
import com.elberex.info.data.local.InfoCategoryIsNew
import com.elberex.info.data.local.InfoCategoryViewDate
import com.elberex.info.data.providers.InfoCategoryProvider
import com.elberex.info.data.providers.InfoCompoundProvider
import com.elberex.info.services.InfoContextInteractorServiceInterface
import com.elberex.info.services.repo.InfoCompoundRepository
import com.elberex.info.services.repo.InfoRepository
import com.elberex.screens.types.base.interactor.Interactor
import io.reactivex.Single
import javax.inject.Inject
import kotlinx.coroutines.runBlocking

class InteractiveCatalogInteractor @Inject constructor(
    private val contextInteractor: InfoContextInteractorServiceInterface,
    private val categoryProvider: InfoCategoryProvider
): Interactor() {

    private val repository = BaseApp.getApplication().assembly.getInstance(
        InfoCompoundRepository::class.java
    )

    private val compoundProvider = BaseApp.getApplication().assembly.getInstance(
        InfoCompoundProvider::class.java
    )

    private val favoritesService = BaseApp.getApplication().assembly.getInstance(
        FavoritesService::class.java
    )

    /**
     * Records the first view of category id. When the stored viewDate is 0, the current time in
     * seconds is saved and also written into the fetched statistic; a second call then finds a
     * non-zero viewDate and writes nothing. A category still marked new is additionally reported
     * under moduleId.
     */
    suspend fun updateViews(moduleId: Int, id: Int) {
        compoundProvider.getCategoryStatistic(id).run {
            if (viewDate.toInt() == 0) {
                val time = SystemExt.currentTimeSeconds()
                compoundProvider.addCategoryStatisticView(InfoCategoryViewDate(id, time.toInt()))
                viewDate = time.toInt()
            }

            if (isNew) {
                compoundProvider.addCategoryStatisticIsNew(moduleId, InfoCategoryIsNew(id))
            }
        }
    }

    fun isOnline(): Boolean = contextInteractor.isOnline()

    fun fileLoadTask(url: String, size: Long): Single<String> {
        // Maps the loaded file path inside a blocking coroutine
        val fileLoadBlock: (String) -> String = { path -> runBlocking { path } }
        // The emitted value is the loaded path string unchanged, since the block only returns its
        // argument.
        return contextInteractor.loadFile(url, size).map { fileLoadBlock(it)}
    }

    /**
     * These file helpers pass straight through to the context interactor with no checks of their
     * own.
     */
    fun deleteFile(path: String) = contextInteractor.checkFileBeforeRemove(path)

    fun isDownloaded(url: String, size: Long) =
        contextInteractor.isDownloaded(url, size)

    fun hasFreeSpace(size: Long) = contextInteractor.hasFreeSpace(size)

    /**
     * Returns null when the provider has no such category; otherwise the fetched object's
     * isFavorite is overwritten from FavoritesService under the info_category type.
     */
    fun getInteractive(id: Int): InfoCategory? =
            categoryProvider.getInteractive(id)?.apply {
                this.isFavorite = favoritesService.isFavorite(id, "info_category")
            }

    /**
     * Does nothing if the category is missing; otherwise a favorite record is built from its title
     * and image with the given flag.
     */
    suspend fun updateIsFavorite(id: Int, isFavorite: Boolean) {
            categoryProvider.getInteractive(id)?.let { interactive ->
                favoritesService.updateFavorite(
                    infoCategoryFavorite(id, interactive.title, interactive.image ,isFavorite)
                )
            }
    }

    /**
     * Requests a network refresh of category id. Errors, each success with its source, and
     * completion are forwarded to listener through a MainThreadEmitBuilder.
     */
    suspend fun reloadInteractive(
        id: Int,
        listener: EmitListener<InfoCategory>
    ) = repository.updatedAtData(
        MainThreadEmitBuilder<InfoCategory>()
            .onError { listener.onError(it) }
            .onSuccess { data, source -> listener.onSuccess(data, source) }
            .onCompleted { listener.onCompleted() }
            .build(),
        InfoRepository.CategoryID(id),
        Source.NETWORK
    )
}
