/*
 * Adapts each paged result of tasks into a page of TaskListUIModel items by pairing every task
 * with its category from categoryById, then forwards the converted result downstream. The current
 * page and every entry of pages are converted, with next, prev, error and initialKey copied
 * unchanged. The wrapped request function reverses the mapping: requests that come back holding UI
 * models are unwrapped to their tasks before being passed to the original result's request.
 */
package com.elberex.tasks.screens.tasks

import com.elberex.core.paging.PagedSource
import com.elberex.tasks.data.model.TaskModel
import com.elberex.tasks.data.models.CategoryModel
import com.elberex.tasks.screens.tasks.data.TaskListUIModel

import kotlinx.coroutines.flow.FlowCollector

internal class PageResultCategoryCollector<T : Any?>(
    private val unsafeFlow: FlowCollector<PagedSource.ResultPage<Int, Any>>,
    private val categoryById: Map<Int, CategoryModel>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val result = value as PagedSource.ResultPage<Int, TaskModel>
        val page = result.page
        val taskList = page.items.mapNotNull { task ->
            val category = categoryById[task.categoryId] ?: return@mapNotNull null
            TaskListUIModel(task, category)
        }
        val newPage = PagedSource.Page<Int, Any>(taskList, page.next, page.prev, page.error)
        val newPagePages = result.pages.mapValues { (_, page) ->
            val newPageTaskList = page.items.mapNotNull { task ->
                val category = categoryById[task.categoryId] ?: return@mapNotNull null
                TaskListUIModel(task, category)
            }
            PagedSource.Page<Int, Any>(newPageTaskList, page.next, page.prev, page.error)
        }

        val request: (PagedSource.Request<Any>) -> Unit = { request ->
            val items = request.items.mapNotNull { (it as? TaskListUIModel)?.task }
            val newRequest = when (request) {
                is PagedSource.Request.Next -> PagedSource.Request.Next(items)
                is PagedSource.Request.Prev -> PagedSource.Request.Prev(items)
                is PagedSource.Request.Reload -> PagedSource.Request.Reload(items)
                is PagedSource.Request.Reset -> PagedSource.Request.Reset(items)
            }
            result.request(newRequest)
        }

        val newResult = PagedSource.ResultPage<Int, Any>(
            page = newPage,
            pages = newPagePages,
            initialKey = result.initialKey,
            request = request
        )

        unsafeFlow.emit(newResult)
    }
}
