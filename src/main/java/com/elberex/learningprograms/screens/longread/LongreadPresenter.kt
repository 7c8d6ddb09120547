/*
 * Drives a long read screen from the interactor's callbacks. The page list arrives with the
 * last-read index and is shown, then each page that has a file gets its text loaded and its row
 * redrawn. The pages list is the shared state that the position, menu and button handlers index
 * into. Clicks from page rows arrive through onComponentClick, which stores scroll progress, opens
 * images, moves to the next page or finishes. Every view update runs in the presenter's
 * main-thread scope, and destroy cancels that scope.
 */
package com.elberex.learningprograms.screens.longread

import com.elberex.core.data.ApiFileComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.IsLastComponent
import com.elberex.core.data.ProgressComponent
import com.elberex.core.data.TimestampComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.UuidComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.services.repository.EmitListener
import com.elberex.core.services.repository.Source
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.screens.types.base.presenter.Presenter
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import javax.inject.Inject

/**
 * A long read material page by page: the stored pages are shown from the last one read, each
 * page's text is read from its file, the progress of each page is kept as it is scrolled, and the
 * last page's button finishes the material (its reading time is kept).
 */
class LongreadPresenter @Inject constructor() :
    Presenter<LearningProgramsRouter, LongreadView, LongreadInteractor, LongreadArguments>(),
    OnComponentClickListener, CoroutineScope {

    /**
     * The main dispatcher makes interactor callbacks touch the view on the main thread, and
     * SupervisorJob keeps one failed launch from cancelling the others.
     */
    override val coroutineContext = Dispatchers.Main + SupervisorJob()

    private var pages: List<ComponentData> = emptyList()
    /**
     * Seconds since the epoch when the presenter was made. finish subtracts it, so opening at 1000
     * s and finishing at 1130 s adds 130 s.
     */
    private val startTime = System.currentTimeMillis() / 1000L

    override fun viewCreated() {
        super.viewCreated()
        view.setTitle(arguments.title)
        interactor.getTitleList(arguments.materialId, object : EmitListener<Pair<List<ComponentData>, Int?>> {
            override fun onSuccess(items: Pair<List<ComponentData>, Int?>, source: Source) {
                launch { showPages(items.first, items.second) }
            }
        })
    }

    private fun showPages(pages: List<ComponentData>, lastRead: Int?) {
        this.pages = pages
        view.setData(pages)
        if (pages.size > 1) view.showPagesMenu() else view.hidePagesMenu()
        // Null means no page was read yet, so the list stays at the top.
        lastRead?.let { view.scrollToPosition(it) }
        pages.forEach { page ->
            val file = (page.data[ApiFileComponent::class.java] as? ApiFileComponent)?.file ?: return@forEach
            interactor.getPageFile(file, object : EmitListener<String> {
                override fun onSuccess(items: String, source: Source) {
                    launch {
                        // page is a lambda parameter, so += must add the component to the same
                        // object that pages holds. Only that page's row is then redrawn.
                        page += DescriptionComponent(items)
                        view.refreshItem(page)
                    }
                }
            })
        }
    }

    /** The page at [position] is the one in view: it is the last one read. */
    fun onPageShown(position: Int) {
        // A position outside pages, or a page without a uuid, stores nothing.
        val uuid = (pages.getOrNull(position)?.data?.get(UuidComponent::class.java) as? UuidComponent)?.uuid ?: return
        interactor.setLastWatchedPage(arguments.materialId, uuid)
    }

    /** The list of pages; a picked one is shown. */
    fun onPagesMenuClick(current: ComponentData) {
        // A missing title becomes an empty string, so each dialog index still matches its page
        // index.
        val titles = pages.map { (it.data[TitleComponent::class.java] as? TitleComponent)?.title.orEmpty() }
        MaterialAlertDialogBuilder(view.context)
            .setTitle(arguments.title)
            .setSingleChoiceItems(titles.toTypedArray(), pages.indexOf(current)) { dialog, which ->
                dialog.dismiss()
                view.scrollToPosition(which)
            }
            .show()
    }

    override fun onComponentClick(item: ComponentData, argument: String?) {
        when (argument) {
            LongreadPageAdapter.ACTION_SCROLL -> {
                val uuid = (item.data[UuidComponent::class.java] as? UuidComponent)?.uuid ?: return
                val progress = item.data[ProgressComponent::class.java] as? ProgressComponent ?: return
                val updatedAt = (item.data[TimestampComponent::class.java] as? TimestampComponent)?.timeMs ?: 0L
                interactor.saveProgressInCoroutine(arguments.materialId, uuid, progress.count.toInt(), updatedAt, pages.size)
            }
            LongreadPageAdapter.ACTION_IMAGE_CLICK -> {
                (item.data[ImageComponent::class.java] as? ImageComponent)?.image?.let { router.startFullImageScreen(it) }
            }
            LongreadPageAdapter.ACTION_BTN_CLICK -> {
                if (item.contains(IsLastComponent)) {
                    finish()
                } else {
                    // With 3 pages, the button on page 1 scrolls to page 2. On page 2 without
                    // IsLastComponent, index 3 is outside the indices and nothing moves.
                    val next = pages.indexOf(item) + 1
                    if (next in pages.indices) view.scrollToPosition(next)
                }
            }
        }
    }

    /** The last page's button: the reading time is added to the material, then the screen closes. */
    private fun finish() {
        interactor.updateMaterialDurarion(
            arguments.materialId,
            System.currentTimeMillis() / 1000L - startTime,
            object : EmitListener<Unit> {
                override fun onSuccess(items: Unit, source: Source) {}
                override fun onCompleted() {
                    // The screen closes only when the duration update completes, and it closes on
                    // the main thread.
                    launch { router.back() }
                }
            }
        )
    }

    override fun destroy() {
        super.destroy()
        // Cancels launches that are still pending, so no callback reaches the view after destroy.
        cancel()
    }
}
