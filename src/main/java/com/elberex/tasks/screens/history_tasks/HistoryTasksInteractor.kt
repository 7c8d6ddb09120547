/*
 * Fetches pages of task answers from the tasks API service, turns each answer into a ComponentData
 * row carrying its status indicator, ids, task name, creation time and flags, and keeps the rows
 * of every loaded page in memory. getHistoryTasks drives the flow: it calls getAnswersByPage,
 * resets the kept rows when the page is 1 or lower, adds the new rows, and passes everything kept
 * to splitByTime, which groups rows into titled day groups. The groups are then flattened so each
 * group row is followed by its own answers. Services come from the application's assembly, and the
 * is-new repository is only fetched on the first clearIsNew call.
 */
package com.elberex.tasks.screens.history_tasks

import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DayTimestampComponent
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.HasCommentComponent
import com.elberex.core.data.HasStatusChangedComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IndicatorComponent
import com.elberex.core.data.IsGroupComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.ParentIdComponent
import com.elberex.core.data.PointsFromMaxPointsComponent
import com.elberex.core.data.TimestampComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeIdComponent
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.core.providers.filter.FilterOption
import com.elberex.core.providers.filter.data.CategoryFilter
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.screens.types.base.interactor.Interactor
import com.elberex.tasks.data.api.response.MetaAnswers
import com.elberex.tasks.services.TasksApiService

import java.util.Calendar

class HistoryTasksInteractor : Interactor() {

    private val tasksApiService =
        (BaseApp.getApplication().assembly.getInstance(TasksApiService::class.java))

    private val networkStateProvider =
        (BaseApp.getApplication().assembly.getInstance(NetworkStateProvider::class.java))

    private val timeHandler: ElberexTimeHandler =
        (BaseApp.getApplication().assembly.getInstance(ElberexTimeHandler::class.java))

    private val isNewEntityRepository by lazy {
        BaseApp.getApplication().assembly.getInstance(IsNewEntityRepository::class.java)
    }

    /**
     * Delegates to the network state provider.
     */
    fun isOnline() = networkStateProvider.isConnected()

    /**
     * Gives an empty list with a default MetaAnswers when the response has no success body; when
     * only the answers list is null, the list is empty but the meta from the response is still
     * returned.
     */
    suspend fun getAnswersByPage(
        categoryIds: List<Int>,
        page: Int
    ): Pair<List<ComponentData>, MetaAnswers> {
        val result = tasksApiService.getAnswersByPage(categoryIds.toTypedArray(), page)
        var data: List<ComponentData> = listOf()
        var meta: MetaAnswers =
            MetaAnswers()
        result.success?.let { answers ->
            data = answers.answers?.map { answerDto ->
                ComponentData().apply {
                    // Remote "refinement" is shown as "rejected"
                    val status = when (answerDto.status) {
                        "completed" -> "completed"
                        "failed" -> "failed"
                        "refinement" -> "rejected"
                        "checking" ->
                            "checking"
                        else -> {
                            "none"
                        }
                    }
                    this += IndicatorComponent(status)
                    // Only rating tasks get a points row; a missing score or maximum counts as 0.
                    if (answerDto.task.isRating == 1) {
                        +PointsFromMaxPointsComponent(
                            answerDto.answerPoints ?: 0,
                            answerDto.task.maxPoints ?: 0
                        )
                    }
                    this += IdComponent(answerDto.id)
                    this += TypeIdComponent(answerDto.task.id)
                    this += ParentIdComponent(answerDto.task.categoryId)
                    this += DescriptionComponent(answerDto.task.name)
                    this += TimestampComponent(answerDto.createdAt)
                    // This day value is the key splitByTime groups on.
                    this += DayTimestampComponent(timeHandler.getDay(answerDto.createdAt))
                    if (answerDto.hasStatusChanged == 1) this += HasStatusChangedComponent
                    if (answerDto.hasComment == 1) this += HasCommentComponent
                }
            } ?: listOf()
            meta = answers.meta
        }

        return data to meta
    }

    /**
     * Takes seconds, multiplies by 1000 and resets hour, minute and second in the default time
     * zone, so the result is that day's midnight in milliseconds.
     */
    private fun getDay(time: Long): Long {
        val cal = Calendar.getInstance().also {
            it.timeInMillis = time * 1000
            it.set(
                it.get(Calendar.YEAR),
                it.get(Calendar.MONTH),
                it.get(Calendar.DAY_OF_MONTH),
                0,
                0,
                0
            )
        }
        return cal.timeInMillis
    }

    /**
     * Rows without a day key fall into group 0. Days are sorted descending, so the newest day
     * comes first. For example, two answers from one day and one from an earlier day give two
     * group rows, with the later day first and its two answers newest first.
     */
    fun splitByTime(list: List<ComponentData>): List<ComponentData> {
        return list.groupBy { it[DayTimestampComponent::class.java]?.timeMs ?: 0 }
            .toSortedMap(compareByDescending { it }).map {
                ComponentData {
                    +TitleComponent(
                        getRelativeDate(it.value.first()[TimestampComponent::class.java]?.timeMs ?: 0)
                    )
                    +IsGroupComponent
                    +ListComponent(it.value.sortedByDescending { item ->
                        item.getOrDefault<TimestampComponent>()?.timeMs ?: 0
                    })
                }
            }
    }

    private fun getRelativeDate(timeSec: Long): String {
        return timeHandler.getRelativeDateWithDay(timeSec)
    }

    suspend fun clearIsNew(moduleId: Int, attemptId: Int) {
        // Marks the attempt as checked under the "task" kind for the given module.
        isNewEntityRepository.addIsChecked(moduleId, attemptId, "task")
    }

    /**
     * Shared across calls. It holds the answers of every page fetched since the last call with a
     * page of 1 or lower, so pages must be requested in order.
     */
    private val loadedAnswers = mutableListOf<ComponentData>()

    /**
     * The answers of pages 1 to [page] in the categories chosen in [arguments] (all when none), by
     * day, newest first: each day's title row followed by its answers.
     */
    suspend fun getHistoryTasks(page: Int, arguments: List<FilterOption>): List<ComponentData> {
        val categoryIds = arguments.filterIsInstance<CategoryFilter.CategoryOption>().map { it.id }
        val items = getAnswersByPage(categoryIds, page).first
        // This runs after the fetch, so a failing fetch leaves earlier pages in place. Nothing
        // removes duplicates, so fetching the same page twice adds its answers twice.
        if (page <= 1) loadedAnswers.clear()
        loadedAnswers.addAll(items)
        // Each group row is followed by its sorted answers. For example, days with 2 and 1 answers
        // give 5 rows.
        return splitByTime(loadedAnswers).flatMap { group ->
            listOf(group) + (group[ListComponent::class.java]?.items ?: emptyList())
        }
    }
}
