package com.elberex.core.paging

/**
 * Returns a page of transformed items whose request callback maps transformed items back to their
 * source items, so the upstream source still receives T.
 */
public fun <K, T : Any, R: Any> PagedSource.ResultPage<K, T>.map(transform: (T) -> R): PagedSource.ResultPage<K, R> {
    // Keyed by the transformed value, so transforms returning equal values for different items
    // keep only the last source item.
    val alias = mutableMapOf<R, T>()

    // Items of the current page are not recorded in alias; only those inside pages can be mapped
    // back in a request.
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
    // Items missing from alias are dropped, so a request can reach the source with fewer items or
    // an empty list.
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
 * Like map, but each source item can yield several results; a request item is traced back through
 * the list that contains it.
 */
public fun <K, T : Any, R: Any> PagedSource.ResultPage<K, T>.flatmap(transform: (T) -> List<R>): PagedSource.ResultPage<K, R> {
    // Keyed by whole result lists, so two source items producing equal lists collapse to one
    // entry.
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
