/*
 * Backs the longread screen with page data and file work. It loads a material's pages, sorts them
 * and maps each one into a ComponentData with a pagination tag, a next-page hint, title,
 * timestamp, file and button. It also returns the index of the last watched page. Page files are
 * read from local storage or downloaded. Progress, duration and the last watched page are saved,
 * and downloaded page files are deleted. Results go back through EmitListener callbacks.
 */
package com.elberex.learningprograms.screens.longread

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ApiFileComponent
import com.elberex.core.data.ButtonComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.InfoComponent
import com.elberex.core.data.IsLastComponent
import com.elberex.core.data.TagComponent
import com.elberex.core.data.TimestampComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.UuidComponent
import com.elberex.core.providers.FileDownloadStateProvider
import com.elberex.core.screens.pdf.FileContextInteractor
import com.elberex.core.services.repository.EmitListener
import com.elberex.core.services.repository.runCoroutine
import com.elberex.core.services.repository.runCoroutineWithEmitter
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.data.db.providers.ProgramMaterialLongreadLastPageWatchProvider
import com.elberex.learningprograms.data.db.tables.ProgramMaterialLongreadPage
import com.elberex.learningprograms.services.LearningProgramStringProvider
import com.elberex.screens.types.base.interactor.Interactor
import io.reactivex.Single
import java.io.File

class LongreadInteractor : Interactor() {

    /**
     * These dependencies are resolved from the application assembly when the interactor is built.
     */
    private val stringProvider = BaseApp
        .application
        .assembly
        .getInstance(LearningProgramStringProvider::class.java)

    val compoundProvider = BaseApp
        .application
        .assembly
        .getInstance(LearningProgramsCompoundProvider::class.java)

    val fileDownloader = BaseApp.application.assembly.getInstance(FileContextInteractor::class.java)


    private val fileStateProvider = BaseApp.application.assembly
        .getInstance(FileDownloadStateProvider::class.java)

    val lastWatchedPageProvider = BaseApp.application.assembly
        .getInstance(ProgramMaterialLongreadLastPageWatchProvider::class.java)


    /**
     * Fire-and-forget: the arguments go to saveProgressCoroutine, and nothing comes back to the
     * caller.
     */
    fun saveProgressInCoroutine(
        id: Int,
        uid: String,
        percentPage: Int,
        defUpdated: Long,
        pageCount: Int
    ) {
        runCoroutine {
            execute(
                saveProgressCoroutine(
                    id,
                    uid,
                    percentPage,
                    defUpdated,
                    pageCount
                )
            )
        }
    }

    fun getPageFile(file: ApiFile, listener: EmitListener<String>) {
        // A null url becomes an empty string before the local path lookup. The lookup runs on the
        // calling thread, outside the coroutine.
        val localFile = getFile(file.url ?: "")
        // An existing local copy is read directly; otherwise the downloader provides the file. The
        // contents come back as text, and blockingGet waits for the Single inside the coroutine.
        runCoroutineWithEmitter(listener) {
            (if (localFile.exists()) Single.just(localFile) else fileDownloader.getFileFromStorageOrDownload(
                file
            ))
                .map { it.readText() }
                .blockingGet()
        }
    }

    private fun getFile(url: String): File {
        return fileStateProvider
            .getLocalFile(url)
            .let(::File)
    }

    fun getTitleList(
        id: Int,
        listener: EmitListener<Pair<List<ComponentData>, Int?>>
    ) {
        runCoroutineWithEmitter(listener) {
            val pages = compoundProvider
                .getLongreadPageFiles(id)
                .sortedWith(longreadPageComparator())
            // This gives -1 when nothing matches. For example, sorted pages [A, B, C] with B last
            // watched give 1.
            val position = pages.indexOfFirst {
                it.uuid == lastWatchedPageProvider.getLastWatchedPage(id)?.uuid
            }
            // takeIf turns -1 into null, so the listener gets either a valid index or null.
            mapPages(pages) to position.takeIf { it >= 0 }
        }
    }

    private fun mapPages(pages: List<ProgramMaterialLongreadPage>): List<ComponentData> {
        return ArrayList<ComponentData>(pages.size).also { res ->
            pages.forEachIndexed { index, page ->
                val number = index + 1
                // Example with three pages: page 2 gets a tag from getPagesFromText(2, 3), a hint
                // naming page 3's title, and the next button. Page 3 gets IsLastComponent and the
                // complete button, with no hint.
                res.add(ComponentData {
                    +UuidComponent(page.uuid)
                    // A single page gets no tag and no hint, only IsLastComponent and the complete
                    // button.
                    if (pages.size > 1) {
                        +TagComponent(
                            stringProvider.getPagesFromText(
                                number,
                                pages.size
                            )
                        )
                        if (number != pages.size) {
                            +InfoComponent(
                                stringProvider.getNextPageText(
                                    pages[index + 1].title
                                )
                            )
                        }
                    }
                    +TitleComponent(page.title)
                    +TimestampComponent(page.updatedAt)
                    // Pages without a file carry no ApiFileComponent, so getPageFile and
                    // deleteFiles have nothing to act on for them.
                    page.file?.let { +ApiFileComponent(it) }
                    if (number == pages.size) {
                        +IsLastComponent
                        +ButtonComponent(stringProvider.getCompleteText())
                    } else {
                        +ButtonComponent(stringProvider.getNextText())
                    }
                })
            }
        }
    }

    fun updateMaterialDurarion(materialId: Int, durarion: Long, listener: EmitListener<Unit>) {
        runCoroutineWithEmitter(listener) {
            compoundProvider.updateMaterialDuration(materialId, durarion)
        }
    }

    fun deleteFiles(pagesList: List<ComponentData>) {
        // Items without a file component or url are skipped. The remaining files are deleted by
        // url on the calling thread, not inside a coroutine.
        pagesList.mapNotNull {
            it.data[ApiFileComponent::class.java]
                ?.let { it as? ApiFileComponent }
                ?.file
                ?.url
        }.forEach {
            fileDownloader.deleteFile(it)
        }
    }

    fun setLastWatchedPage(id: Int, page: String) {
        // The block pairs the save with its own error handler.
        runCoroutine {
            execute(setLastWatchedPageCoroutine(id, page))
            onError(setLastWatchedPageErrorCoroutine())
        }
    }

}
