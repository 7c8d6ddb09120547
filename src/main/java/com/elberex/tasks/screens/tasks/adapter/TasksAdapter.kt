/*
 * Shows a paged list of tasks grouped under category header rows in a RecyclerView.
 * getListFromPage flattens the loaded pages into a single list where each category header is
 * followed by its tasks, and getItemViewType picks a header or task holder by the item's class.
 * Task rows show points, a "new" status, and either a description or hint or, for tasks whose id
 * is in the draft list, a continue text. Draft ids and download state are pushed in from outside:
 * setTasksDraftId rebinds every row, while updateDownloadState sends a payload that changes only
 * the arrow icon.
 */
package com.elberex.tasks.screens.tasks.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.gone
import com.elberex.core.paging.PagedAdapter
import com.elberex.core.paging.PagedSource
import com.elberex.core.providers.CommonResourcesStringProvider
import com.elberex.core.quantityString
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.string
import com.elberex.core.toSimpleMarkDown
import com.elberex.core.visible
import com.elberex.tasks.R
import com.elberex.tasks.data.model.TaskModel
import com.elberex.tasks.data.models.CategoryModel
import com.elberex.tasks.screens.tasks.data.TaskListUIModel
import androidx.recyclerview.widget.RecyclerView

class TasksAdapter(
    private val timeHandler: ElberexTimeHandler,
    private val onDeleteClick: (TaskModel) -> Unit,
    private val onTaskClick: (TaskModel) -> Unit
) : PagedAdapter<Int, Any, RecyclerView.ViewHolder>(TaskDiffCallback()) {

    /**
     * Ids of tasks that have a draft. setTasksDraftId replaces the whole list, and the full bind
     * reads it to choose the continue text over the description.
     */
    private val taskDraftsIds = arrayListOf<Int>()

    companion object {
        const val TYPE_ITEM: Int = 0
        const val TYPE_CATEGORY: Int = 1
    }

    override fun getItemViewType(position: Int): Int {
        // Anything that is not a CategoryModel gets a task row. If such an item is not a
        // TaskListUIModel, onBindViewHolder's safe cast fails and the row is left unbound.
        return when (getItem(position)) {
            is CategoryModel -> TYPE_CATEGORY
            else -> TYPE_ITEM
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)

        return if (viewType == TYPE_CATEGORY) {
            TaskCategoryHolder(layoutInflater.inflate(com.elberex.core.R.layout.item_group_title, parent, false))
        } else {
            // The listeners look up the item when the click happens, through
            // bindingAdapterPosition, instead of capturing it here, because one holder is reused
            // for many positions. A non-task item yields null and no callback runs.
            TaskHolder(
                timeHandler = timeHandler,
                view = layoutInflater.inflate(R.layout.item_task_holder, parent, false),
                onDeleteClickListener = {
                    (getItem(it.bindingAdapterPosition) as? TaskListUIModel)?.also {
                        onDeleteClick.invoke(it.task)
                    }
                },
                clickListener = {
                    (getItem(it.bindingAdapterPosition) as? TaskListUIModel)?.also {
                        onTaskClick.invoke(it.task)
                    }
                }
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        if (holder is TaskCategoryHolder) {
            (item as? CategoryModel)?.let { holder.onBind(it) }
        } else if (holder is TaskHolder) {
            (item as? TaskListUIModel)?.let {
                // The draft flag is computed on each bind, so after setTasksDraftId rebinds all
                // rows the visible ones switch between description and continue text.
                holder.onBind(item = it, it.task.id in taskDraftsIds)
                // The download state is set on every full bind because a recycled holder still has
                // the arrow listener and icon from its previous item.
                holder.setDownload(it.task.offline != null)
            }
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // A payload bind touches only the download arrow and leaves the other views as they are.
        // An empty payload list goes to super for a full bind.
        if (payloads.isNotEmpty()) {
            payloads.forEach {
                when (it) {
                    is UpdateDownloadStatePayload -> {
                        (holder as? TaskHolder)?.setDownload(it.isDownloaded)
                    }
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun getListFromPage(
        page: PagedSource.ResultPage<Int, Any>
    ): List<Any> {
        // Only TaskListUIModel entries are kept from each page. The order of tasks follows the
        // order of page.pages.values.
        val tasks = page.pages.values.map { page ->
            page.items.filter {
                it is TaskListUIModel
            }.map {
                it as TaskListUIModel
            }
        }.flatten()

        // groupBy keeps the order in which categories first appear, so tasks A(c1), B(c2), C(c1)
        // become [c1, A, C, c2, B]. The category key itself becomes the header item.
        return tasks.groupBy {
            it.category
        }.map {
            listOf(it.key) + it.value
        }.flatten()
    }

    /**
     * The count includes header rows, since getItems() returns the flattened list.
     */
    override fun getItemCount(): Int {
        return getItems().size
    }

    fun setTasksDraftId(ids: List<Int>) {
        taskDraftsIds.clear()
        taskDraftsIds.addAll(ids)
        // Any row may gain or lose a draft, so the whole range is rebound without a payload.
        notifyItemRangeChanged(0, itemCount)
    }

    /**
     * Returns the same list object that setTasksDraftId clears and refills, so a caller that holds
     * it sees later changes.
     */
    fun getTaskDraftsIds(): List<Int> = taskDraftsIds

    fun updateDownloadState(task: TaskModel, isDownloaded: Boolean) {
        // The list holds TaskListUIModel and CategoryModel entries, so the row is found by the
        // wrapped task's id. If no row matches, the index is -1 and nothing is refreshed.
        val position = getItems().indexOfFirst { (it as? TaskListUIModel)?.task?.id == task.id }
        if (position != -1) {
            notifyItemChanged(position, UpdateDownloadStatePayload(isDownloaded = isDownloaded))
        }
    }

    /**
     * Холдер заголовка категории в списке.
     */
    class TaskCategoryHolder(view: View) :
        RecyclerView.ViewHolder(view) {

        private val title = view.findViewById<TextView>(R.id.title)
        private val description = view.findViewById<TextView>(R.id.description)

        fun onBind(item: CategoryModel) {
            title.visibility = View.VISIBLE
            // A blank category name falls back to the default section title string.
            val text = item.name.takeIf { it.isNotBlank() } ?:
                    itemView.context.getString(R.string.tasks_section_title)
            title.text = text
            // INVISIBLE rather than GONE keeps the description's space in the header layout.
            description?.visibility = View.INVISIBLE
        }
    }

    /**
     * Холдер задачи в списке.
     */
    class TaskHolder(
        val timeHandler: ElberexTimeHandler,
        view: View,
        onDeleteClickListener: (TaskHolder) -> Unit,
        clickListener: (TaskHolder) -> Unit
    ) : RecyclerView.ViewHolder(view) {

        private val status: StatusTextView = itemView.findViewById(R.id.status)
        private val title: TextView = itemView.findViewById(R.id.title)
        private val description: TextView = itemView.findViewById(R.id.description)
        private val continueText: TextView = itemView.findViewById(R.id.continue_text)
        private val points: StatusTextView = itemView.findViewById(R.id.points)
        private val arrow: ImageView = itemView.findViewById(R.id.arrow)
        private val onDeleteClick = View.OnClickListener { onDeleteClickListener(this@TaskHolder) }

        init {
            status.setStringProvider(CommonResourcesStringProvider(itemView.context))
            itemView.setOnClickListener { clickListener(this@TaskHolder) }
            // The status text and NEW style are set once per holder, and onBind only toggles
            // visibility. This holds as long as onBind never changes the status content.
            status.text = itemView.context.string(com.elberex.tasks.R.string.common_new_neuter_gen_status_text)
            status.setStatus(StatusMaterial.NEW)
        }

        fun onBind(item: TaskListUIModel, hasDraft: Boolean) {
            // The label uses max both to pick the plural form and as the format argument: with max
            // 5, the plural form for 5 is formatted with 5. When points is null, the view is
            // hidden.
            item.task.points?.let {
                points.text = itemView.context.quantityString(
                    R.plurals.common_point_number_text,
                    it.max,
                    arrayOf(it.max)
                )
                points.visibility = View.VISIBLE
            } ?: kotlin.run { points.visibility = View.GONE }

            if (item.task.isNew) {
                status.visible()
            } else {
                status.gone()
            }

            title.text = item.task.name

            if (hasDraft) {
                description.gone()
                continueText.visible()
            } else {
                description.visible()
                continueText.gone()
                // A Limit completion replaces the description with a hint. The hint is filled with
                // timeHandler's remaining time for the matching day, week or month round,
                // lowercased. Check and Success show the task's own description.
                val desc = when (val completion = item.task.completion) {
                    is TaskModel.Completion.Limit -> {
                        val round = when (completion.type) {
                            TaskModel.Completion.Limit.Type.Day -> ElberexTimeHandler.Round.Day
                            TaskModel.Completion.Limit.Type.Week -> ElberexTimeHandler.Round.Week
                            TaskModel.Completion.Limit.Type.Month -> ElberexTimeHandler.Round.Month
                        }
                        val time = timeHandler.getRoundRemainingTime(round).lowercase()

                        itemView.context.getString(R.string.tasks_reexecution_hint_text).format(
                            time
                        )
                    }
                    is TaskModel.Completion.Check,
                    is TaskModel.Completion.Success -> item.task.description
                }
                description.toSimpleMarkDown(desc)
            }
        }

        /**
         * A downloaded row turns the arrow into the delete trigger with the completed icon.
         * Otherwise the listener is removed and the plain arrow is shown, so a recycled row does
         * not keep a delete action.
         */
        fun setDownload(downloaded: Boolean) {
            if (downloaded) {
                arrow.setOnClickListener(onDeleteClick)
                arrow.setImageResource(R.drawable.ic_download_completed)
            } else {
                arrow.setOnClickListener(null)
                arrow.setImageResource(R.drawable.ic_arrow_right)
            }
        }
    }

    /**
     * The only payload type, matched by its class in the payload bind, and it carries just the new
     * download flag.
     */
    class UpdateDownloadStatePayload(
        val isDownloaded: Boolean
    )
}
