/*
 * Loads pages of items by key and emits each loaded page, with every page cached so far, as a
 * ResultPage. getFlow starts it by queuing the initial key. Each key reaching the shared flow is
 * fetched through the PageSource, stored in the pages map and wrapped with a request callback that
 * feeds back into requestKey. A Request names anchor items rather than keys, and its type picks
 * the next, prev or own keys of the pages that hold them. The map and flatmap extensions rebuild a
 * ResultPage with transformed items and translate requests back to the source items.
 */
package com.elberex.core.paging

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.map

class PagedSource<K, T>(
    private val initialKey: K,
    private val source: PageSource<K, T>
) {
    /**
     * next and prev are keys of the neighbouring pages; null marks an end in that direction.
     */
    class Page<K, T>(val items: List<T>, val next: K?, val prev: K?, val error: Throwable? = null)
    interface PageSource<K, T> {
        suspend fun requestPage(key: K): Page<K, T>
        fun findPage(item: T, pages: Map<K, Page<K, T>>): K?
    }

    sealed class Request<T>(val items: List<T>) {
        class Next<T>(items: List<T>) : Request<T>(items)
        class Reload<T>(items: List<T>) : Request<T>(items)
        class Prev<T>(items: List<T>) : Request<T>(items)
        class Reset<T>(items: List<T>) : Request<T>(items)
    }

    /**
     * pages is the source's own mutable map, so a ResultPage sees pages loaded later and loses
     * them on a Reset.
     */
    class ResultPage<K, T>(
        val page: Page<K, T>,
        val pages: Map<K, Page<K, T>>,
        val initialKey: K,
        val request: (Request<T>) -> Unit
    ) {
        fun request(value: Request<T>) = request.invoke(value)
    }

    private val pages: MutableMap<K, Page<K, T>> = mutableMapOf()

    // Replays the last requested key so a late collector still loads the initial page.
    private val requestKeyFlow = MutableSharedFlow<K>(replay = 1, extraBufferCapacity = 5)

    constructor(initialKey: K, sourceRequest: suspend (K) -> Page<K, T>) : this(
        initialKey = initialKey, source = object : PageSource<K, T> {
            // Linear scan in insertion order; the first cached page whose items contain the item
            // by equals wins.
            override fun findPage(item: T, pages: Map<K, Page<K, T>>): K? {
                return pages
                    .filter { (_, page) -> item in page.items }
                    .keys
                    .firstOrNull()
            }

            override suspend fun requestPage(key: K): Page<K, T> {
                return sourceRequest(key)
            }
        }
    )

    private fun requestKey(key: K) {
        // tryEmit never suspends: with no collector the key replaces the replayed one, and when a
        // collector lags past the buffer the key is dropped.
        requestKeyFlow.tryEmit(key)
    }

    private fun requestKey(request: Request<T>) {
        // Items found in no cached page are skipped, and items on one page collapse to one key;
        // Next with an item on page 2, whose next is 3, emits 3.
        val requestedPages = request.items
            .map { source.findPage(it, pages) }
            .mapNotNull { key -> pages[key]?.let { key to it } }
            .associate { it }

        when (request) {
            is Request.Next -> requestedPages.values.mapNotNull { it.next }
            is Request.Reload -> requestedPages.keys.filterNotNull()
            is Request.Prev -> requestedPages.values.mapNotNull { it.prev }
            is Request.Reset -> {
                // The cache is emptied, then the found keys reload, or the initial key when none
                // were found, as with an empty Reset.
                this.pages.clear()
                requestedPages.keys.filterNotNull().ifEmpty { listOf(initialKey) }
            }
        }.forEach { key ->
            requestKey(key)
        }
    }

    fun getFlow(): Flow<ResultPage<K, T>> {
        // Fetch and cache write run in the collecting coroutine; the initial key is emitted before
        // return, and replay hands it to the first collector.
        val resultFlow = requestKeyFlow.map { key ->
            val page = source.requestPage(key)
            pages[key] = page
            ResultPage(page, pages, initialKey) { request ->
                requestKey(request)
            }
        }

        requestKey(initialKey)
        return resultFlow
    }
}


/**
 * alias maps each transformed item back to its source item so requests can be translated; equal
 * results share one entry and the later source item wins.
 */
public fun <K, T : Any, R: Any> PagedSource.ResultPage<K, T>.map(transform: (T) -> R): PagedSource.ResultPage<K, R> {
    val alias = mutableMapOf<R, T>()

    val newPage = PagedSource.Page<K, R>(page.items.map(transform), page.next, page.prev, page.error)
    val newPages = pages.mapValues { (_, value) ->
        PagedSource.Page<K, R>(
            items = value.items.map { e ->
                transform(e).also { r -> alias[r] = e }
            },
            next = value.next,
            prev = value.prev,
            error = value.error)
    }
    // Items missing from alias are dropped, so requests keep only items that came from this
    // ResultPage's pages.
    val request: (PagedSource.Request<R>) -> Unit = { req ->
        val request: PagedSource.Request<T> = when(req) {
            is PagedSource.Request.Next -> PagedSource.Request.Next(req.items.mapNotNull { alias[it] })
            is PagedSource.Request.Prev -> PagedSource.Request.Prev(req.items.mapNotNull { alias[it] })
            is PagedSource.Request.Reload -> PagedSource.Request.Reload(req.items.mapNotNull { alias[it] })
            is PagedSource.Request.Reset -> PagedSource.Request.Reset(req.items.mapNotNull { alias[it] })
        }
        this@map.request(request)
    }

    return PagedSource.ResultPage<K, R>(newPage, newPages, this@map.initialKey, request)
}

/**
 * Each source item's whole result list is an alias key; a request item is traced back through the
 * first list containing it, and source items giving equal lists share one key.
 */
public fun <K, T : Any, R: Any> PagedSource.ResultPage<K, T>.flatmap(transform: (T) -> List<R>): PagedSource.ResultPage<K, R> {
    val alias = mutableMapOf<List<R>, T>()

    val newPage = PagedSource.Page<K, R>(page.items.flatMap(transform), page.next, page.prev, page.error)
    val newPages = pages.mapValues { (_, value) ->
        PagedSource.Page<K, R>(
            items = value.items.flatMap {  e ->
                transform(e).also { alias[it] = e }
            },
            next = value.next,
            prev = value.prev,
            error = value.error)
    }
    val request: (PagedSource.Request<R>) -> Unit = { req ->
        val request: PagedSource.Request<T> = when(req) {
            is PagedSource.Request.Next -> PagedSource.Request.Next(req.items.mapNotNull { rr -> alias.keys.firstOrNull { t -> rr in t }?.let { alias[it] } })
            is PagedSource.Request.Prev -> PagedSource.Request.Prev(req.items.mapNotNull { rr -> alias.keys.firstOrNull { t -> rr in t }?.let { alias[it] } })
            is PagedSource.Request.Reload -> PagedSource.Request.Reload(req.items.mapNotNull { rr -> alias.keys.firstOrNull { t -> rr in t }?.let { alias[it] } })
            is PagedSource.Request.Reset -> PagedSource.Request.Reset(req.items.mapNotNull { rr -> alias.keys.firstOrNull { t -> rr in t }?.let { alias[it] } })
        }
        this@flatmap.request(request)
    }

    return PagedSource.ResultPage<K, R>(newPage, newPages, this@flatmap.initialKey, request)
}
