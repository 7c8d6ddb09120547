/*
 * Shows the answers history as header rows and answer rows, told apart by whether an item has
 * IsGroupComponent; the same test drives the view type and the sticky header lookup. Binding the
 * last row asks the scroll listener for more, and requestedAtCount limits that to one request for
 * each list length. A tap on an answer row adds the row's position to the item before passing it
 * to the click listener.
 */
package com.elberex.tasks.screens.history_tasks.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.data.AdapterPositionComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.HasCommentComponent
import com.elberex.core.data.HasStatusChangedComponent
import com.elberex.core.data.IndicatorComponent
import com.elberex.core.data.IsGroupComponent
import com.elberex.core.data.PointsFromMaxPointsComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.services.OnDownScrollListener
import com.elberex.core.view.decorators.StickHeaderItemDecoration
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter
import com.elberex.tasks.R

/**
 * The answers history: day titles (sticky) over the answers of that day. Showing the last row
 * asks [scrollListener] for the next page, once per length of the list: a page that added no rows
 * was the last.
 */
class TasksAdapter(
    private val clickListener: OnComponentClickListener,
    private val scrollListener: OnDownScrollListener
) : ComponentAdapter(), StickHeaderItemDecoration.StickyHeaderInterface {

    /**
     * The item count when the next page was last requested; it is 0 before any request.
     */
    private var requestedAtCount = 0

    override fun getItemViewType(position: Int): Int =
        if (IsGroupComponent in getItem(position)) TYPE_HEADER else TYPE_ITEM

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: Presenter<*, *, *, *>
    ): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> =
        if (type == TYPE_HEADER) HeaderHolder(inflateView(parent, R.layout.item_history_header))
        else AnswerHolder(inflateView(parent, R.layout.item_history_answer), clickListener)

    override fun onBindViewHolder(holder: ScreenViewHolder<ComponentData, Presenter<*, *, *, *>>, position: Int) {
        super.onBindViewHolder(holder, position)
        // With 20 rows, binding row 19 requests once and stores 20. If the next page adds nothing,
        // the count stays 20 and rebinding row 19 asks no more; if the list grows to 35 rows, it
        // asks again at row 34.
        if (position == itemCount - 1 && itemCount != requestedAtCount) {
            requestedAtCount = itemCount
            scrollListener.onScrollIsDown()
        }
    }

    /**
     * Walks up from the item to the nearest header. When no header is at or above it, for example
     * when the list starts with an answer, it gives NO_POSITION.
     */
    override fun getHeaderPositionForItem(itemPosition: Int): Int {
        for (position in itemPosition downTo 0) {
            if (isHeader(position)) return position
        }
        return RecyclerView.NO_POSITION
    }

    /**
     * The range check turns an out-of-range position into false instead of calling getItem with
     * it.
     */
    override fun isHeader(itemPosition: Int): Boolean =
        itemPosition in 0 until itemCount && IsGroupComponent in getItem(itemPosition)

    /**
     * Taps on the sticky header do nothing.
     */
    override fun onClickHeader(childAdapterPosition: Int) {}

    private class HeaderHolder(view: View) : ComponentHolder(view) {
        private val title: TextView = view.findViewById(R.id.title)

        override fun refreshState(actualData: ComponentData) {
            title.text = actualData[TitleComponent::class.java]?.title
        }
    }

    private class AnswerHolder(view: View, clickListener: OnComponentClickListener) : ComponentHolder(view) {
        private val title: TextView = view.findViewById(R.id.title)
        private val status: StatusTextView = view.findViewById(R.id.status)
        private val points: TextView = view.findViewById(R.id.points)
        private val isNew: View = view.findViewById(R.id.is_new)
        private val comment: View = view.findViewById(R.id.comment)

        init {
            view.setOnClickListener {
                // The tap is ignored when no data has been bound yet.
                val item = actualData ?: return@setOnClickListener
                // The position lets the presenter redraw just this row, as refreshItem(position)
                // can.
                item += AdapterPositionComponent(bindingAdapterPosition)
                clickListener.onComponentClick(item, null)
            }
        }

        override fun refreshState(actualData: ComponentData) {
            val context = itemView.context
            // The row title comes from DescriptionComponent, not from TitleComponent, which header
            // rows use.
            title.text = actualData[DescriptionComponent::class.java]?.description
            val state = actualData[IndicatorComponent::class.java]?.status
            // Uses the same mapping as the details screen: an unknown or missing status gives an
            // empty label and the NONE style.
            status.text = when (state) {
                "completed" -> context.getString(R.string.common_accepted_status_text)
                "failed" -> context.getString(R.string.common_declined_status_text)
                "rejected" -> context.getString(R.string.common_needs_improvement_status_text)
                "checking" -> context.getString(R.string.common_under_check_text)
                else -> ""
            }
            status.setStatus(
                when (state) {
                    "completed" -> StatusMaterial.SUCCESS
                    "failed" -> StatusMaterial.FAILURE
                    "rejected" -> StatusMaterial.IN_PROGRESS
                    "checking" -> StatusMaterial.ON_CHECKING
                    else -> StatusMaterial.NONE
                }
            )
            val pointsComponent = actualData[PointsFromMaxPointsComponent::class.java]
            // Without points the view is hidden and its old text is left unchanged, since it is
            // not shown.
            points.visibility = if (pointsComponent != null) View.VISIBLE else View.GONE
            pointsComponent?.let {
                points.text = context.getString(R.string.tasks_points_of_max_text, it.earnPoints, it.maxPoints)
            }
            // The new mark shows when the answer's status has changed, and the comment icon shows
            // when the answer has a comment.
            isNew.visibility = if (HasStatusChangedComponent in actualData) View.VISIBLE else View.GONE
            comment.visibility = if (HasCommentComponent in actualData) View.VISIBLE else View.GONE
        }
    }

    companion object {
        /**
         * Header rows use 1 and answer rows use 0; onCreateViewHolder only tests for 1.
         */
        const val TYPE_HEADER = 1
        const val TYPE_ITEM = 0
    }
}
