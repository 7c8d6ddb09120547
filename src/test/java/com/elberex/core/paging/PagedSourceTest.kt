package com.elberex.core.paging

import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class PagedSourceTest {

    /** Pages 1..3 of three numbers each, as a server list of nine items would give. */
    private fun source() = PagedSource<Int, Int>(1) { page ->
        PagedSource.Page(
            items = (1..3).map { (page - 1) * 3 + it },
            next = if (page < 3) page + 1 else null,
            prev = if (page > 1) page - 1 else null
        )
    }

    @Test
    fun firstCollectorLoadsTheInitialPageThenNextOnRequest() = runBlocking {
        val flow = source().getFlow()
        val results = mutableListOf<PagedSource.ResultPage<Int, Int>>()
        val job = launch {
            flow.take(3).toList(results)
        }
        // Wait for the initial page, then ask for the page after its last item, twice.
        while (results.size < 1) kotlinx.coroutines.yield()
        results[0].request(PagedSource.Request.Next(listOf(3)))
        while (results.size < 2) kotlinx.coroutines.yield()
        results[1].request(PagedSource.Request.Next(listOf(6)))
        job.join()

        assertEquals(listOf(1, 2, 3), results[0].page.items)
        assertEquals(listOf(4, 5, 6), results[1].page.items)
        assertEquals(listOf(7, 8, 9), results[2].page.items)
        assertEquals(null, results[2].page.next)
        assertEquals(setOf(1, 2, 3), results[2].pages.keys)
    }

    @Test
    fun mapTranslatesRequestsBackToSourceItems() = runBlocking {
        val flow = source().getFlow()
        val collected = mutableListOf<PagedSource.ResultPage<Int, Int>>()
        val job = launch { flow.take(2).toList(collected) }
        while (collected.size < 1) kotlinx.coroutines.yield()

        // Items of loaded pages map back, so a Next request on "n3" reaches the source as 3.
        val mapped = collected[0].map { "n$it" }
        assertEquals(listOf("n1", "n2", "n3"), mapped.page.items)
        mapped.request(PagedSource.Request.Next(listOf("n3")))
        job.join()

        assertEquals(listOf(4, 5, 6), collected[1].page.items)
    }
}
