/*
 * Tests DownloadQueue with an in-memory file handler and an in-memory queue storage, so a download
 * finishes or fails only when a test calls Handler.finish or Handler.fail. Each test builds a
 * queue over the shared handler, calls download, downloadImmediately, pause or delete, then checks
 * statuses, queue order, progress or the stored items. Handler reports to whatever listeners it
 * was given through setListeners. Two tests build a second queue over the same storage to check
 * what it restores.
 */
package com.elberex.downloadable

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.downloadables.ApiFileDownloadable
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.IOException

class DownloadQueueTest {

    /** File handler stand-in: one item at a time, finish()/fail() report like a real download. */
    private class Handler : FileStorageHandler {
        /**
         * Listeners passed to setListeners; finish and fail loop over a copy, so a listener that
         * changes that list while being notified does not disturb the loop.
         */
        private var reporters: List<ProgressListener> = emptyList()
        /**
         * The one item in progress; isCurrentlyDownloading compares ids, and remove clears it only
         * for the matching item.
         */
        var current: Downloadable? = null
        var paused = false
        /**
         * Ids of finished items, read by isDownloaded and dropped by delete, so a finished item
         * counts as downloaded until it is deleted.
         */
        val done = mutableSetOf<Int>()
        override fun setListeners(listeners: List<ProgressListener>) { reporters = listeners }
        /**
         * Starting any item clears paused; the test that pauses the only item relies on this when
         * it downloads that item again.
         */
        override fun download(downloadable: Downloadable) { current = downloadable; paused = false }
        override fun pause() { paused = true }
        override fun isPaused() = paused
        override fun isCurrentlyDownloading(downloadable: Downloadable) = current?.id == downloadable.id
        override fun remove(downloadable: Downloadable) { if (isCurrentlyDownloading(downloadable)) current = null }
        override fun delete(downloadable: Downloadable) { done -= downloadable.id }
        override fun isDownloaded(downloadable: Downloadable) = downloadable.id in done
        /**
         * Every item has 250 bytes on disk; for a file declared with size 1000, the first test
         * expects 250 / 1000 = 25 percent from getActualProgress.
         */
        override fun getActualSize(downloadable: Downloadable) = 250L
        /**
         * current is cleared before listeners run, so a listener that starts the next item sets a
         * new current that is not overwritten afterwards.
         */
        fun finish() { val d = current!!; done += d.id; current = null; reporters.toList().forEach { it.onComplete(d) } }
        /**
         * Reports an error for the current item without marking it done or clearing it.
         */
        fun fail() { reporters.toList().forEach { it.onError(current, IOException("net")) } }
    }

    private class Storage(val items: MutableList<QueueDownloadable> = mutableListOf()) : DownloadQueueStorage {
        override fun getAll() = items.toList()
        // keeps a copy, as a stored queue would
        override fun add(item: QueueDownloadable) {
            // Any entry with the same key is removed first, so adding an item again replaces it
            // and never duplicates it.
            remove(Key.of(item))
            // Stores a new object built from the item's fields, so the stored entry does not
            // change when the queue changes its own object later.
            items += SimpleQueueDownloadable(item.originalDownloadable, item.order, item.isPausedByUser)
        }
        /**
         * Goes through add for each item, so each one also replaces an older entry with its key.
         */
        override fun addList(items: List<QueueDownloadable>) = items.forEach(::add)
        override fun remove(key: Key) { items.removeAll { Key.of(it) == key } }
    }

    private val handler = Handler()
    private val a = file("a")
    private val b = file("b")
    private val c = file("c")

    private fun file(name: String) = ApiFileDownloadable(ApiFile("https://host/$name.pdf", 1000))
    private fun DownloadQueue.statuses(vararg items: Downloadable) = items.map { getDownloadStatus(it) }
    private fun DownloadQueue.ids() = getQueue().map { it.id }

    @Test
    fun `items download one after another in the order they were asked for`() {
        val queue = DownloadQueue(Storage(), handler)
        queue.download(a)
        queue.download(b)
        assertEquals(listOf(a.id, b.id), queue.ids())
        assertEquals(listOf(DownloadStatus.DOWNLOADING, DownloadStatus.IN_QUEUE), queue.statuses(a, b))

        handler.finish()
        assertEquals(listOf(DownloadStatus.DOWNLOADED, DownloadStatus.DOWNLOADING), queue.statuses(a, b))
        assertEquals(listOf(b.id), queue.ids())
        // b's progress comes from getActualSize: 250 of 1000 gives 25.
        assertEquals(25, queue.getActualProgress(b))
    }

    @Test
    fun `download now goes first and puts the current one back in the queue`() {
        val queue = DownloadQueue(Storage(), handler)
        queue.download(a)
        queue.download(b)
        // The item being downloaded goes back into the queue right after the new head, ahead of
        // the items already waiting.
        queue.downloadImmediately(c)
        assertEquals(listOf(c.id, a.id, b.id), queue.ids())
        assertEquals(listOf(DownloadStatus.DOWNLOADING, DownloadStatus.IN_QUEUE), queue.statuses(c, a))
    }

    @Test
    fun `pausing switches to the next item and downloading again resumes after it`() {
        val queue = DownloadQueue(Storage(), handler)
        queue.download(a)
        queue.download(b)
        // Pausing the item in progress starts the next one instead of stopping the handler.
        queue.pause(a)
        assertEquals(listOf(DownloadStatus.PAUSED, DownloadStatus.DOWNLOADING), queue.statuses(a, b))

        // Downloading a paused item again appends it after b, so it starts only once b finishes.
        queue.download(a)
        assertEquals(listOf(b.id, a.id), queue.ids())
        assertEquals(DownloadStatus.IN_QUEUE, queue.getDownloadStatus(a))
        handler.finish()
        assertEquals(DownloadStatus.DOWNLOADING, queue.getDownloadStatus(a))
    }

    @Test
    fun `pausing the only item pauses the handler until it is downloaded again`() {
        val queue = DownloadQueue(Storage(), handler)
        queue.download(a)
        // With null the handler itself is paused, and the item it holds reads PAUSED.
        queue.pause(null)
        assertEquals(true, handler.paused)
        assertEquals(DownloadStatus.PAUSED, queue.getDownloadStatus(a))
        queue.download(a)
        assertEquals(listOf(false, DownloadStatus.DOWNLOADING), listOf(handler.paused, queue.getDownloadStatus(a)))
    }

    @Test
    fun `a failed item is paused and the next one starts`() {
        val queue = DownloadQueue(Storage(), handler)
        queue.download(a)
        queue.download(b)
        handler.fail()
        assertEquals(listOf(DownloadStatus.PAUSED, DownloadStatus.DOWNLOADING), queue.statuses(a, b))
    }

    @Test
    fun `deleting the current item removes it and starts the next`() {
        val queue = DownloadQueue(Storage(), handler)
        queue.download(a)
        queue.download(b)
        queue.delete(a)
        assertEquals(listOf(DownloadStatus.NONE, DownloadStatus.DOWNLOADING), queue.statuses(a, b))
    }

    @Test
    fun `a stored queue comes back in order with its head prepared but paused`() {
        // Stored out of order with order values 2 and 1; the restored queue is expected to sort by
        // order, giving a then b.
        val storage = Storage(mutableListOf(SimpleQueueDownloadable(b, 2), SimpleQueueDownloadable(a, 1)))
        val queue = DownloadQueue(storage, handler)
        assertEquals(listOf(a.id, b.id), queue.ids())
        assertEquals(listOf(DownloadStatus.PAUSED, DownloadStatus.IN_QUEUE), queue.statuses(a, b))
        queue.download(a)
        assertEquals(DownloadStatus.DOWNLOADING, queue.getDownloadStatus(a))
    }

    @Test
    fun `storage keeps the queue and what the user paused`() {
        val storage = Storage()
        val queue = DownloadQueue(storage, handler)
        queue.download(a)
        queue.download(b)
        queue.download(c)
        queue.pause(c)
        handler.finish()
        // Once a finishes it leaves storage; b and c stay, c with the pause the user set.
        assertEquals(listOf(b.id, c.id), storage.items.map { it.id })

        val restored = DownloadQueue(storage, Handler())
        // After a restore the head b reads PAUSED like c, though only c was paused by the user.
        assertEquals(listOf(DownloadStatus.PAUSED, DownloadStatus.PAUSED), restored.statuses(b, c))
        assertEquals(b.id, restored.getNextItem()?.id)
    }
}
