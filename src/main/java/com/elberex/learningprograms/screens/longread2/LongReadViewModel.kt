/*
 * Loads a long read through its use cases into one state flow, then tracks each page's progress,
 * which only rises. The click handlers share the progress map and currentPage. Every store goes
 * through storeProgress, which launches a write and records its job in writes. Finish, pause and
 * back each join a snapshot of writes, and canGoBack stays false while any write is pending.
 */
package com.elberex.learningprograms.screens.longread2

import androidx.lifecycle.viewModelScope
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.usecase.RemoveFileUseCase
import com.elberex.learningprograms.data.model.LongReadPageModel
import com.elberex.learningprograms.services.LearningProgramsAnalyitcService
import com.elberex.learningprograms.usecase.GetLongReadContentUseCase
import com.elberex.learningprograms.usecase.GetLongReadMaterialUseCase
import com.elberex.learningprograms.usecase.UpdateLongReadPageStatisticUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A long read: its pages with their text, the page to start on (the first one not read to the
 * end), and how far each page is read, stored as the user scrolls. Leaving waits until what was
 * read is stored.
 */
class LongReadViewModel(
    private val getMaterialUseCase: GetLongReadMaterialUseCase,
    private val getContentUseCase: GetLongReadContentUseCase,
    private val updatePageStatisticUseCase: UpdateLongReadPageStatisticUseCase,
    private val analyticService: LearningProgramsAnalyitcService,
    private val removeFileUseCase: RemoveFileUseCase
) : ElberexViewModel() {

    /**
     * Success carries the title, the pages, the index of the start page and whether skipping is
     * enabled.
     */
    sealed class State {
        object Loading : State()
        class Error(val throwable: Throwable) : State()
        class Success(
            val title: String,
            val pages: List<LongReadPageModel>,
            val page: Int,
            val canSkip: Boolean
        ) : State()
    }

    private val state = MutableStateFlow<State>(State.Loading)
    private val mutableCanGoBack = MutableStateFlow(true)
    /**
     * Highest progress known for each page uuid, seeded from the loaded pages. A value that is not
     * above it is never written.
     */
    private val progress = mutableMapOf<String, Float>()
    private val writes = mutableListOf<Job>()
    private var pages: List<LongReadPageModel> = emptyList()
    private var currentPage = 0
    /**
     * Makes the open event go out once per ViewModel, however often the screen resumes.
     */
    private var isOpenSent = false

    val stateFlow: StateFlow<State>
        get() = state

    /** False while what was read is being stored. */
    val canGoBack: StateFlow<Boolean>
        get() = mutableCanGoBack

    fun request(id: Int) {
        state.value = State.Loading
        viewModelScope.launch {
            try {
                val material = withContext(Dispatchers.IO) {
                    getMaterialUseCase.execute(GetLongReadMaterialUseCase.Arguments(id)).material
                }
                pages = withContext(Dispatchers.IO) {
                    // The first page whose content fails has its file removed and the error
                    // rethrown, so the whole request ends in Error.
                    material.pages.map { page ->
                        try {
                            getContentUseCase.execute(page)
                        } catch (e: Exception) {
                            // A broken copy is dropped, so the next request downloads the page again.
                            removeFileUseCase.execute(page.file.url)
                            throw e
                        }
                    }
                }
                pages.forEach { progress[it.uuid] = it.progress }
                // Progress [1, 1, 0.4, 0] starts on index 2. If every page is at 1, reading starts
                // on the last page. No pages gives -1, which is coerced to 0.
                currentPage = pages.indexOfFirst { it.progress < 1f }.takeIf { it >= 0 } ?: pages.lastIndex.coerceAtLeast(0)
                state.value = State.Success(material.name, pages, currentPage, material.isSkipEnable)
                analyticService.sendLongreadStartEvent(material.id, material.name, null)
            } catch (e: Exception) {
                state.value = State.Error(e)
            }
        }
    }

    fun onPageProgressChanged(id: Int, page: LongReadPageModel, value: Float) {
        storeProgress(id, page, value)
    }

    /** The current page counts as read to the end when the user goes on to the next one. */
    fun onNextPageClick(id: Int) {
        pages.getOrNull(currentPage)?.let { storeProgress(id, it, 1f) }
        // With 3 pages, index 2 stays 2. With no pages the index stays 0.
        currentPage = (currentPage + 1).coerceAtMost(pages.lastIndex.coerceAtLeast(0))
    }

    /** The last page is read to the end; the long read closes once that is stored. */
    fun onFinishClick(id: Int) {
        pages.getOrNull(currentPage)?.let { storeProgress(id, it, 1f) }
        viewModelScope.launch {
            // The final store above has already added its job, so the join includes it. toList
            // snapshots the list because completions remove jobs from it.
            writes.toList().joinAll()
            navigate(Navigation.Back())
        }
    }

    fun onResume(id: Int) {
        if (!isOpenSent) {
            isOpenSent = true
            analyticService.sendLongreadOpenEvent()
        }
    }

    fun onPause(id: Int) {
        viewModelScope.launch { writes.toList().joinAll() }
    }

    fun onBackPressed() {
        viewModelScope.launch {
            writes.toList().joinAll()
            mutableCanGoBack.value = true
        }
    }

    private fun storeProgress(id: Int, page: LongReadPageModel, value: Float) {
        val previous = progress[page.uuid] ?: 0f
        // Example: with 0.5 stored, a value of 0.3 is dropped. A value of 0.8 updates the map at
        // once and writes 0.8 with 0.5 as previous.
        if (value <= previous) return
        // The map changes before the write runs, so a later smaller value is dropped even while
        // this write is pending.
        progress[page.uuid] = value
        mutableCanGoBack.value = false
        val job = viewModelScope.launch(Dispatchers.IO) {
            updatePageStatisticUseCase.execute(
                UpdateLongReadPageStatisticUseCase.Arguments(id, page.uuid, value, previous)
            )
        }
        writes += job
        // Runs however the job ends. The list edit is moved onto viewModelScope, and the last
        // write to end sets canGoBack to true.
        job.invokeOnCompletion {
            viewModelScope.launch {
                writes.remove(job)
                if (writes.isEmpty()) mutableCanGoBack.value = true
            }
        }
    }
}
