/*
 * Keeps an ordered download queue, mirrored into DownloadQueueStorage, and drives
 * FileStorageHandler so that the first entry not paused by the user is the one downloading.
 * Entries are sorted ascending by a Long order based on the clock, so a lower value runs sooner,
 * and placing an item ahead means giving it another item's order minus 1. Every add or removal
 * updates both the list and the storage. Completion and removal start the next active entry, while
 * an error pauses the failed one. On construction the stored queue is reloaded, and its next
 * active item is started and then paused.
 */
package com.elberex.downloadable

import java.util.LinkedList
import java.util.Queue

open class DownloadQueue(
    private val itemsStorage: DownloadQueueStorage,
    private val fileStorageHandler: FileStorageHandler,
) {

    /**
     * Re-sorted by order after each add; getNextItem scans it from the front.
     */
    private val downloadQueue = LinkedList<QueueDownloadable>()

    private val progressListeners = mutableListOf<ProgressListener>()

    /**
     * The listener must be registered before the restore, because restoring already calls start on
     * the handler.
     */
    init {
        initializeListener()
        restoreQueueFromStorage()
    }

    private fun initializeListener() {
        progressListeners.clear()
        progressListeners += DownloadQueueProgressListener(this)
        fileStorageHandler.setListeners(progressListeners)
    }

    /**
     * For example, if nothing is downloading and the next active item has order 1000, the new item
     * gets 999, sorts ahead and is started. If a download is running and this item was paused by
     * the user, it gets the current time and joins the queue without starting. The pause flag is
     * passed as orderChanged, so onQueued fires again for re-added entries.
     */
    fun download(downloadable: Downloadable) {
        val lastItem = getNextItem()
        val isDownloading = lastItem != null && !isPaused()

        val tmp = downloadQueue.firstOrNull { it.id == downloadable.id && it.type == downloadable.type }
        val isPaused = tmp?.isPausedByUser == true || isDownloading.not()

        val order = if (isPaused) {
            lastItem?.run {
                if (isPausedByUser || isDownloading.not()) {
                    order - 1
                } else {
                    order + 1
                }
            }
                ?: System.currentTimeMillis()
        } else {
            System.currentTimeMillis()
        }
        addToQueue(downloadable, order, isPaused)
        if (isDownloading.not()) {
            start(downloadable)
        }
    }

    /**
     * Takes an order one below the next active item so it sorts first, stops that item's transfer
     * and starts the new one. With no active item it falls back to the current time.
     */
    fun downloadImmediately(downloadable: Downloadable) {
        val lastItem = getNextItem()
        val order = lastItem?.order?.minus(1) ?: System.currentTimeMillis()
        lastItem?.run(::stop)
        addToQueue(downloadable, order)
        start(downloadable)
    }

    /**
     * An existing entry with the same id and type is first removed from the list, the storage and
     * the handler, then replaced. onQueued fires only for new entries or when orderChanged is
     * true. A null wrapper leaves everything untouched.
     */
    private fun addToQueue(downloadable: Downloadable, order: Long = System.currentTimeMillis(), orderChanged: Boolean = false, paused: Boolean = false) {
        val wrapper = createQueueDownloadable(downloadable, order, paused) ?: return
        val isExists = removeFromQueue(wrapper)
        downloadQueue.add(wrapper)
        itemsStorage.add(wrapper)
        if (downloadQueue.size > 1) {
            downloadQueue.sortBy(QueueDownloadable::order)
        }
        if (isExists.not() || orderChanged) {
            progressListeners.forEach { it.onQueued(wrapper.originalDownloadable) }
        }
    }

    /**
     * Matches by id and type rather than by equality, and returns whether any list entry was
     * removed.
     */
    private fun removeFromQueue(wrapper: Downloadable): Boolean {
        val removedFromQueue = downloadQueue.removeAll { it.id == wrapper.id && it.type == wrapper.type }
        itemsStorage.remove(Key.of(wrapper))
        fileStorageHandler.remove(wrapper)
        return removedFromQueue // item exists in queue
    }

    fun start(downloadable: Downloadable) {
        // Skips only when this item is already downloading and the handler is not paused;
        // otherwise download is called again.
        if (fileStorageHandler.isCurrentlyDownloading(downloadable) && isPaused().not()) {
            return
        }
        fileStorageHandler.download(downloadable)
    }

    /**
     * Only entries not already paused by the user can be selected. When the paused entry is the
     * one running, or no item is given, the next active item takes over, or the handler pauses if
     * none is left. Any other match just has its flag set and saved.
     */
    fun pause(downloadable: Downloadable?) {
        val selectedWrapper = downloadQueue.firstOrNull {
            it.id == downloadable?.id && it.type == downloadable?.type && !it.isPausedByUser
        }
        // the current item is paused only when it is the requested one or no item was requested
        val currentWrapper = getNextItem()?.takeIf { it == selectedWrapper || downloadable == null }
        if (currentWrapper != null) {
            currentWrapper.isPausedByUser = true
            itemsStorage.add(currentWrapper)
            val nextWrapper = getNextItem()
            if (nextWrapper == null || nextWrapper == currentWrapper) {
                fileStorageHandler.pause()
            } else {
                stop(currentWrapper.originalDownloadable)
                start(nextWrapper.originalDownloadable)
            }
        } else {
            selectedWrapper?.isPausedByUser = true
            selectedWrapper?.let(itemsStorage::add)
        }
    }

    /**
     * The queue entry stays; only the handler's transfer is paused and dropped.
     */
    fun stop(downloadable: Downloadable) {
        fileStorageHandler.pause()
        fileStorageHandler.remove(downloadable)
    }

    fun itemCompleted(downloadable: Downloadable) {
        removeFromQueue(downloadable)
        getNextItem()?.run { start(originalDownloadable) }
    }

    fun itemError(downloadable: Downloadable, throwable: Throwable) {
        // A failed item is treated as paused by the user, so it stays queued but getNextItem skips
        // it.
        pause(downloadable)
    }

    fun remove(downloadable: Downloadable) {
        removeFromQueue(downloadable)
        getNextItem()?.run { start(originalDownloadable) }
    }

    fun delete(downloadable: Downloadable) {
        // The files are deleted through the handler before the entry leaves the queue.
        fileStorageHandler.delete(downloadable)
        remove(downloadable)
    }

    fun addProgressListener(listener: ProgressListener) {
        progressListeners.add(listener)
    }

    fun removeProgressListener(listener: ProgressListener) {
        progressListeners.remove(listener)
    }

    /**
     * Unlike getNextItem, returns the head even when it is paused by the user.
     */
    fun getCurrentItem(): QueueDownloadable? = downloadQueue.firstOrNull()

    /**
     * The from argument skips leading entries: with 5 entries and from = 2, only the last 3 are
     * scanned. A from above the size gives takeLast a negative count, which it rejects with
     * IllegalArgumentException.
     */
    fun getNextItem(from: Int = 0): QueueDownloadable? = downloadQueue.takeLast(downloadQueue.size - from).firstOrNull { !it.isPausedByUser }

    fun isPaused() = fileStorageHandler.isPaused()

    fun getDownloadStatus(downloadable: Downloadable): DownloadStatus {
        // Precedence: downloaded files win, then the next active item's live transfer state, then
        // plain queue membership.
        if (isDownloaded(downloadable)) return DownloadStatus.DOWNLOADED

        val item = getNextItem()

        if (downloadableEquals(item, downloadable) && fileStorageHandler.isCurrentlyDownloading(downloadable)) {
            return if (isPaused()) DownloadStatus.PAUSED else DownloadStatus.DOWNLOADING
        }

        val itemInQueue = downloadQueue.firstOrNull { it.id == downloadable.id && it.type == downloadable.type }

        return when {
            itemInQueue == null -> DownloadStatus.NONE
            itemInQueue.isPausedByUser -> DownloadStatus.PAUSED
            else -> DownloadStatus.IN_QUEUE
        }
    }

    fun getDownloadableFromQueue(id: Int, type: String): Downloadable? {
        return downloadQueue.firstOrNull { it.id == id && it.type == type }?.originalDownloadable
    }

    fun getDownloadableFromQueue(downloadable: Downloadable): Downloadable? {
        return downloadQueue.firstOrNull { downloadableEquals(it, downloadable) }?.originalDownloadable
    }

    /**
     * Starting and then pausing the next active item brings a restored queue back paused, with
     * that item loaded in the handler. A null originalDownloadable skips this step.
     */
    private fun restoreQueueFromStorage() {
        val storedItems = itemsStorage.getAll()

        downloadQueue.addAll(storedItems.sortedBy { it.order })
        val item = getNextItem()
        if (item != null) {
            val downloadable = item.originalDownloadable ?: return
            start(downloadable)
            fileStorageHandler.pause()
        }
    }

    private fun saveQueueToStorage() {
        itemsStorage.addList(downloadQueue)
    }

    fun getQueue(): Queue<Downloadable> {
        // Returns a new LinkedList in queue order, so changing it does not touch the queue.
        return LinkedList(downloadQueue.map { it.originalDownloadable })
    }

    protected open fun createQueueDownloadable(
            downloadable: Downloadable,
            order: Long,
            paused: Boolean
    ): QueueDownloadable? = if (downloadable is SimpleQueueDownloadable && downloadable.originalDownloadable == null) null else SimpleQueueDownloadable(downloadable, order)

    fun isDownloaded(downloadable: Downloadable): Boolean {
        return fileStorageHandler.isDownloaded(downloadable)
    }

    fun getActualProgress(downloadable: Downloadable): Int {
        // The percentage is bytes on disk over the declared size. For example, 250 of 1000 gives
        // 25. A size of 0 gives Infinity or NaN, which toInt maps to Int.MAX_VALUE or 0.
        return (fileStorageHandler.getActualSize(downloadable).toFloat() / downloadable.size.toFloat() * 100f).toInt()
    }

    private fun downloadableEquals(d1: Downloadable?, d2: Downloadable?): Boolean {
        // Two nulls count as equal, since both id and type compare null to null.
        return d1?.id == d2?.id && d1?.type == d2?.type
    }
}
