/*
 * Turns each emitted category list into a flow of task pages for those categories and emits that
 * flow itself as the value downstream. Each page is joined with its categories by
 * PageResultCategoryCollector and produced on the IO dispatcher, and any page error is reported
 * through the view model's message before the page passes on.
 */
package com.elberex.tasks.screens.tasks

import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.paging.PagedSource
import com.elberex.tasks.data.models.CategoryModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach

internal class TaskCategoryPageCollector<T : Any?>(
    private val unsafeFlow: FlowCollector<Any?>,
    private val viewModel: TasksViewModel
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val category = value as List<CategoryModel>
        val categoryById = category.associateBy { it.id }
        val categoryIds = category.map { it.id }
        val pageFlow = viewModel.taskRepository.getPageFlow(categoryIds)
        // Joins every task page with the categories of its tasks
        val zipPageFlow = object : Flow<PagedSource.ResultPage<Int, Any>> {
            override suspend fun collect(collector: FlowCollector<PagedSource.ResultPage<Int, Any>>) {
                pageFlow.collect(PageResultCategoryCollector(collector, categoryById))
            }
        }
        val flow = zipPageFlow
            .flowOn(Dispatchers.IO)
            .onEach { page ->
                val error = page.page.error
                if (error != null) {
                    viewModel.message(CommonMessage.error(error))
                }
            }
        // The flow is emitted without being collected here, so nothing is loaded until the
        // receiver collects it.
        unsafeFlow.emit(flow)
    }
}
