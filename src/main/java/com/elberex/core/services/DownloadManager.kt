package com.elberex.core.services

import android.content.Context
import com.elberex.core.data.beans.Download
import com.elberex.core.data.beans.EntityKey
import com.elberex.core.data.db.DownloadsProvider
import com.elberex.downloadable.AndroidSimpleFilesDirNamingRule
import com.elberex.downloadable.DownloadQueue
import com.elberex.downloadable.DownloadQueueStorage
import com.elberex.downloadable.DownloadStatus
import com.elberex.downloadable.Downloadable
import com.elberex.downloadable.FileStorageHandler
import com.elberex.downloadable.Key
import com.elberex.downloadable.ProgressListener
import com.elberex.downloadable.QueueDownloadable
import com.elberex.downloadable.download.DownloadLifecycleController
import com.elberex.downloadable.download.FileDownloader
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The app's downloads of materials for offline use. Each material is recorded in the downloads
 * list ([DownloadsProvider], by entity type and id) and its files go through one [DownloadQueue]:
 * one item at a time, its parts saved into app storage by a [FileDownloader]. Statuses are the
 * strings the screens use: "none", "in_queue", "downloading", "paused", "download" (on disk),
 * "need_update", "error_network", "error_no_space".
 */
@Singleton
class DownloadManager @Inject constructor(
    context: Context,
    okHttpClient: OkHttpClient,
    private val downloadsProvider: DownloadsProvider
) {

    private val fileDownloader = FileDownloader(
        okHttpClient,
        AndroidSimpleFilesDirNamingRule(context),
        DownloadLifecycleController.AlwaysActual()
    )
    private val handler = Handler()
    private val queue = DownloadQueue(MemoryQueueStorage(), handler)

    /** The queue itself, which the download service hands its clients. */
    val downloadQueue: DownloadQueue get() = queue
    private val listeners = mutableListOf<ProgressListener>()
    private val errors = HashMap<Key, String>()

    init {
        queue.addProgressListener(object : ProgressListener {
            override fun onStart(downloadable: Downloadable?) = notify { it.onStart(downloadable) }
            override fun onStop(downloadable: Downloadable?) = notify { it.onStop(downloadable) }
            override fun onQueued(downloadable: Downloadable?) = notify { it.onQueued(downloadable) }
            override fun onProgress(downloadable: Downloadable?, progress: Int) = notify { it.onProgress(downloadable, progress) }
            override fun onRemove(downloadable: Downloadable?) = notify { it.onRemove(downloadable) }
            override fun onComplete(downloadable: Downloadable?) {
                downloadable?.let { errors.remove(Key.of(it)) }
                notify { it.onComplete(downloadable) }
            }
            override fun onError(downloadable: Downloadable?, throwable: Throwable?) {
                downloadable?.let {
                    val free = File(context.filesDir.path).usableSpace
                    errors[Key.of(it)] = if (free > it.size) STATUS_ERROR_NETWORK else STATUS_ERROR_NO_SPACE
                }
                notify { it.onError(downloadable, throwable) }
            }
        })
    }

    private fun notify(block: (ProgressListener) -> Unit) {
        synchronized(listeners) { listeners.toList() }.forEach(block)
    }

    fun registerProgressListener(listener: ProgressListener) {
        synchronized(listeners) { if (listener !in listeners) listeners += listener }
    }

    fun unregisterProgressListener(listener: ProgressListener) {
        synchronized(listeners) { listeners -= listener }
    }

    private val screenListeners = HashMap<DownloadProgressListener, ProgressListener>()

    /** A screen's listener, told of the downloads that have a material. */
    fun registerProgressListener(listener: DownloadProgressListener) {
        val adapter = synchronized(screenListeners) {
            screenListeners.getOrPut(listener) {
                object : ProgressListener {
                    override fun onStart(downloadable: Downloadable?) { downloadable?.let(listener::onStart) }
                    override fun onStop(downloadable: Downloadable?) { downloadable?.let(listener::onStop) }
                    override fun onQueued(downloadable: Downloadable?) { downloadable?.let(listener::onQueued) }
                    override fun onComplete(downloadable: Downloadable?) { downloadable?.let(listener::onComplete) }
                    override fun onProgress(downloadable: Downloadable?, progress: Int) {
                        downloadable?.let { listener.onProgress(it, progress) }
                    }
                    override fun onError(downloadable: Downloadable?, throwable: Throwable?) {
                        downloadable?.let { listener.onError(it, throwable ?: IllegalStateException("download failed")) }
                    }
                    override fun onRemove(downloadable: Downloadable?) { downloadable?.let(listener::onRemove) }
                }
            }
        }
        registerProgressListener(adapter)
    }

    fun unregisterProgressListener(listener: DownloadProgressListener) {
        synchronized(screenListeners) { screenListeners.remove(listener) }?.let { unregisterProgressListener(it) }
    }

    /** The record of the material; null when it was never handed to the downloads. */
    fun getDownload(key: EntityKey): Download? =
        downloadsProvider.dao.queryBuilder().where()
            .eq("entity_type", key.type).and().eq("entity_id", key.id)
            .queryForFirst()

    /** The download records of the given materials (those that have one). */
    fun getDownloads(keys: List<EntityKey>): List<Download> = keys.mapNotNull { getDownload(it) }

    /** Records the material (keeping an existing record's state) so it can be downloaded. */
    fun record(download: Download) {
        val existing = getDownload(EntityKey(download.entityType, download.entityId))
        if (existing != null) {
            existing.downloadable = download.downloadable
            existing.name = download.name
            existing.image = download.image
            downloadsProvider.dao.update(existing)
        } else {
            downloadsProvider.dao.create(download)
        }
    }

    fun updateDeeplink(downloadable: Downloadable, deeplink: String) {
        getDownload(EntityKey(downloadable.type, downloadable.id))?.let {
            it.deeplink = deeplink
            downloadsProvider.dao.update(it)
        }
    }

    /** Starts (or queues) the download of a recorded material. */
    fun download(key: EntityKey) {
        getDownload(key)?.downloadable?.let { download(it) }
    }

    fun download(downloadable: Downloadable) {
        setStatus(downloadable, "downloading")
        errors.remove(Key.of(downloadable))
        queue.download(downloadable)
    }

    /** Puts the material first, stopping the one that was downloading. */
    fun downloadImmediately(downloadable: Downloadable) {
        setStatus(downloadable, "downloading")
        errors.remove(Key.of(downloadable))
        queue.downloadImmediately(downloadable)
    }

    fun pause(id: Int, type: String) {
        queue.getDownloadableFromQueue(id, type)?.let { queue.pause(it) }
    }

    /**
     * Cancels the material's download and deletes its files; the record goes back to none, so the
     * downloads list no longer has it ("deleted" is a material its module took away).
     */
    fun remove(key: EntityKey) {
        getDownload(key)?.downloadable?.let { remove(key.id, key.type, it) }
    }

    fun remove(id: Int, type: String, downloadable: Downloadable) {
        queue.getDownloadableFromQueue(id, type)?.let { queue.stop(it) }
        queue.delete(downloadable)
        errors.remove(Key(id, type))
        getDownload(EntityKey(type, id))?.let {
            it.status = Download.STATUS_NONE
            downloadsProvider.dao.update(it)
        }
        // the screens hear of it on the main thread, as of the handler's reports, whichever thread removes
        AndroidSchedulers.mainThread().scheduleDirect { notify { it.onRemove(downloadable) } }
    }

    private fun setStatus(downloadable: Downloadable, status: String) {
        getDownload(EntityKey(downloadable.type, downloadable.id))?.let {
            it.status = status
            downloadsProvider.dao.update(it)
        }
    }

    fun getStatus(key: EntityKey): String =
        getDownload(key)?.downloadable?.let { getStatus(it) } ?: STATUS_NONE

    fun getStatus(downloadable: Downloadable?): String {
        downloadable ?: return STATUS_NONE
        errors[Key.of(downloadable)]?.let { return it }
        return when (queue.getDownloadStatus(downloadable)) {
            DownloadStatus.DOWNLOADED -> STATUS_DOWNLOADED
            DownloadStatus.DOWNLOADING -> "downloading"
            DownloadStatus.PAUSED -> "paused"
            DownloadStatus.IN_QUEUE -> "in_queue"
            DownloadStatus.NONE -> {
                // Files on disk from a download whose parts changed since need an update.
                val record = getDownload(EntityKey(downloadable.type, downloadable.id))
                if (record != null && record.status != Download.STATUS_NONE && record.status != Download.STATUS_DELETED &&
                    downloadable.innerContent.any { File(fileDownloader.getFilePath(it)).exists() }
                ) "need_update" else STATUS_NONE
            }
        }
    }

    /** Percent of the material on disk. */
    fun getActualProgress(downloadable: Downloadable): Int =
        if (downloadable.size <= 0) 0 else queue.getActualProgress(downloadable).coerceIn(0, 100)

    /** The material the queue works on now (the last one handed to the file handler). */
    val lastDownloadable: Downloadable?
        @JvmName("lastDownloadableValue")
        get() = queue.getNextItem()?.originalDownloadable

    fun getLastDownloadable(): Downloadable? = lastDownloadable

    /** The records of the materials waiting in the queue. */
    val downoadsInQueue: List<Download>
        @JvmName("downoadsInQueueValue")
        get() = queue.getQueue().mapNotNull { it?.let { d -> getDownload(EntityKey(d.type, d.id)) } }

    fun getDownoadsInQueue(): List<Download> = downoadsInQueue

    /** Saves an item's parts one after another on an IO thread, reporting to the queue's listeners. */
    private inner class Handler : FileStorageHandler {
        private var listeners: List<ProgressListener> = emptyList()
        private var current: Downloadable? = null
        private var job: Disposable? = null
        private var paused = false

        override fun setListeners(listeners: List<ProgressListener>) {
            this.listeners = listeners
        }

        private fun parts(downloadable: Downloadable): List<Downloadable> =
            (if (downloadable.url.isNullOrEmpty() || downloadable.innerContent.isNotEmpty()) downloadable.innerContent else listOf(downloadable))
                .filter { !it.url.isNullOrEmpty() }

        @Synchronized
        override fun download(downloadable: Downloadable) {
            job?.dispose()
            current = downloadable
            paused = false
            listeners.forEach { it.onStart(downloadable) }
            val parts = parts(downloadable)
            val total = parts.sumOf { it.size.coerceAtLeast(1) }.coerceAtLeast(1)
            var doneBefore = 0L
            job = Observable.fromIterable(parts)
                .concatMap { part ->
                    fileDownloader.downloadOne(part)
                        .map { progress -> ((doneBefore + part.size.coerceAtLeast(1) * progress / 100) * 100 / total).toInt() }
                        .doOnComplete { doneBefore += part.size.coerceAtLeast(1) }
                }
                .subscribeOn(Schedulers.io())
                // the queue the listeners report to is the main thread's
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    // a progress already on its way when the item stopped is not reported after its stop
                    { progress -> synchronized(this) { if (current == downloadable && !paused) listeners.forEach { it.onProgress(downloadable, progress) } } },
                    { error ->
                        synchronized(this) { if (current == downloadable) current = null }
                        listeners.forEach { it.onError(downloadable, error) }
                    },
                    {
                        synchronized(this) { if (current == downloadable) current = null }
                        setStatus(downloadable, "download")
                        listeners.forEach { it.onComplete(downloadable) }
                    }
                )
        }

        @Synchronized
        override fun pause() {
            job?.dispose()
            paused = true
            current?.let { item -> listeners.forEach { it.onStop(item) } }
        }

        override fun isPaused(): Boolean = paused

        override fun isCurrentlyDownloading(downloadable: Downloadable): Boolean =
            current?.let { it.id == downloadable.id && it.type == downloadable.type } == true

        @Synchronized
        override fun remove(downloadable: Downloadable) {
            if (isCurrentlyDownloading(downloadable)) {
                job?.dispose()
                current = null
            }
        }

        override fun delete(downloadable: Downloadable) {
            remove(downloadable)
            parts(downloadable).forEach { File(fileDownloader.getFilePath(it)).let { f -> f.delete(); File(f.path + ".part").delete() } }
        }

        override fun isDownloaded(downloadable: Downloadable): Boolean {
            val parts = parts(downloadable)
            return parts.isNotEmpty() && !isCurrentlyDownloading(downloadable) &&
                parts.all { File(fileDownloader.getFilePath(it)).exists() } &&
                getDownload(EntityKey(downloadable.type, downloadable.id))?.status.let { it == null || it == "download" }
        }

        override fun getActualSize(downloadable: Downloadable): Long =
            parts(downloadable).sumOf { part ->
                val file = File(fileDownloader.getFilePath(part))
                if (file.exists()) file.length() else File(file.path + ".part").takeIf { it.exists() }?.length() ?: 0L
            }
    }

    /** The queue kept for the app's run. */
    private class MemoryQueueStorage : DownloadQueueStorage {
        private val items = LinkedHashMap<Key, QueueDownloadable>()
        override fun getAll(): List<QueueDownloadable> = items.values.toList()
        override fun add(item: QueueDownloadable) { items[Key.of(item)] = item }
        override fun addList(items: List<QueueDownloadable>) = items.forEach(::add)
        override fun remove(key: Key) { items.remove(key) }
    }

    companion object {
        const val STATUS_NONE = "none"
        const val STATUS_DOWNLOADED = "download"
        const val STATUS_ERROR_NETWORK = "error_network"
        const val STATUS_ERROR_NO_SPACE = "error_no_space"
    }
}
