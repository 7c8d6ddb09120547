/*
 * Shows task drafts grouped under category headers in an expandable list. Category rows open or
 * close their group through a shared listener that calls expandGroup or collapseGroup, and their
 * expand control is shown only when the group can expand. Draft rows show the creation time, a
 * countdown to deletion and a status colour that depends on how many days are left. A draft click,
 * a swipe delete and the refresh of the row at adapter position 1 are each passed to a constructor
 * callback. The view type is chosen from each row's data type.
 */
package com.elberex.tasks.screens.tasks.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.color
import com.elberex.core.quantityString
import com.elberex.core.screens.empty.EmptyPresenter
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.view.adapters.OnDeleteItemHolder
import com.elberex.core.view.adapters.SwipeCallback
import com.elberex.core.view.adapters.expandable.ExpandableListAdapter
import com.elberex.core.view.adapters.expandable.ExpandableViewHolder
import com.elberex.tasks.R_2
import com.elberex.tasks.data.model.TaskDraftModel
import com.elberex.tasks.data.models.CategoryModel

/**
 * minVisibleElements goes straight to setMinimalVisibleItems. onDeleteAnimation receives a bound
 * draft holder, onDraftClick receives a tapped draft and onDeleteDraft receives a swiped-away
 * draft.
 */
class DraftAdapter(
    minVisibleElements: Int,
    private val timeHandler: ElberexTimeHandler,
    private val onDeleteAnimation: (DraftHolder) -> Unit,
    private val onDraftClick: (TaskDraftModel) -> Unit,
    private val onDeleteDraft: (TaskDraftModel) -> Unit,
) :
    ExpandableListAdapter<EmptyPresenter, CategoryModel, TaskDraftModel>(EmptyPresenter()),
    OnDeleteItemHolder {
    /**
     * Adapter-wide expand switch that is ANDed with the per-position check on every category bind.
     * It starts as true and keeps that value.
     */
    private var canExpand: Boolean = true

    init {
        setMinimalVisibleItems(minVisibleElements)
        // Groups left without items are removed, so no empty category header stays in the list.
        setRemoveEmptyGroups(true)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: EmptyPresenter,
    ): ExpandableViewHolder<EmptyPresenter> {
        val inflater = LayoutInflater.from(parent.context)
        // TYPE_CATEGORY comes from getItemViewType for every row that is not a TaskDraftModel, and
        // all other types inflate a draft row.
        return if (type == TYPE_CATEGORY) {
            val view = inflater.inflate(
                R_2.layout.item_info_subcategory, parent,
                false
            )
            DraftCategoryHolder(view, onCategoryClickListener)
        } else {
            val view = inflater.inflate(
                R_2.layout.item_draft_holder, parent,
                false
            )

            DraftHolder(
                view = view,
                timeHandler = timeHandler,
                onDeleteAnimationStart = {
                    if (it.bindingAdapterPosition == 1) {
                        onDeleteAnimation.invoke(it)
                    }
                },
                clickListener = {
                    ((getItem(it.bindingAdapterPosition)) as? TaskDraftModel)?.let { it1 ->
                        onDraftClick.invoke(
                            it1
                        )
                    }
                }
            )
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Any item that is not a TaskDraftModel, for example a CategoryModel, is treated as a
        // category row.
        return if (getItem(position) is TaskDraftModel) {
            TYPE_ITEM
        } else {
            TYPE_CATEGORY
        }
    }

    override fun onBindViewHolder(
        holder: ExpandableViewHolder<EmptyPresenter>,
        position: Int,
        payloads: List<Any>,
    ) {
        // The base bind runs first, and only then is the expand control's visibility adjusted for
        // category rows.
        super.onBindViewHolder(holder, position, payloads)
        if (holder is DraftCategoryHolder) {
            holder.canExpand(canExpand(position) && canExpand)
        }
    }

    override fun onDeleteItem(position: Int) {
        (getItem(position) as? TaskDraftModel)?.let {
            onDeleteDraft.invoke(it)
        }
    }

    class DraftHolder(
        view: View,
        val timeHandler: ElberexTimeHandler,
        val onDeleteAnimationStart: (DraftHolder) -> Unit,
        val clickListener: (DraftHolder) -> Unit,
    ) : ExpandableViewHolder<EmptyPresenter>(
        view, EmptyPresenter()
    ), SwipeCallback.Movable {
        private val title = itemView.findViewById<TextView>(R_2.id.title)
        private val createTime = itemView.findViewById<TextView>(R_2.id.create_time)
        private val deleteTime = itemView.findViewById<StatusTextView>(R_2.id.delete_time)

        init {
            itemView.setOnClickListener {
                // actualData is checked at click time, so a holder holding no draft ignores taps.
                if (actualData is TaskDraftModel) {
                    clickListener.invoke(this)
                }
            }
        }

        override fun refreshState(actualData: Any?) {
            (actualData as? TaskDraftModel)?.let {

                createTime.text = timeHandler.getDateWithInTimeAndSeparator(it.createdAt)

                // deleteAt is in seconds and is converted to milliseconds to compare with
                // System.currentTimeMillis.
                val futureTimeInMillis = it.deleteAt * 1000L //in ms
                val isToday = timeHandler.isToday(it.deleteAt)
                val currentTimeInMillis = System.currentTimeMillis()
                val difference = futureTimeInMillis - currentTimeInMillis
                // Integer division truncates toward zero. For example, 2 days and 20 hours left
                // gives differenceDay = 2.
                val differenceDay = (difference / (1000 * 60 * 60 * 24)).toInt()

                //delete time text by deleteAt
                deleteTime.text = if (isToday) {
                    itemView.context.getString(R_2.string.tasks_draft_today_deadline_hint)
                } else {
                    val id = R_2.plurals.task_draft_delete_date_plural_hint
                    quantityString(itemView.context, id, differenceDay, differenceDay)

                }

                deleteTime.setStatus(
                    when {
                        // The ranges work like this: 3 or 4 days gives WARNING, 2 or fewer
                        // (including negative values) gives FAILURE, and 5 or more gives NONE.
                        differenceDay in DAYS_3 until DAYS_5 -> StatusMaterial.WARNING
                        differenceDay <= DAYS_2 -> StatusMaterial.FAILURE
                        else -> StatusMaterial.NONE
                    }
                )
                title.text = it.name
                // This runs on every refresh, after the texts and status are set.
                onDeleteAnimationStart.invoke(this)
            }
        }

        companion object {
            const val DAYS_1 = 1
            const val DAYS_2 = 2
            const val DAYS_3 = 3
            const val DAYS_5 = 5
        }
    }

    /**
     * Header row for a category. Its expand control reports the row's position and current
     * expanded state to the adapter's listener.
     */
    class DraftCategoryHolder(
        view: View,
        val clickListener: OnCategoryClickListener
    ) :
        ExpandableViewHolder<EmptyPresenter>(
            view, EmptyPresenter()
        ) {
        private val title = itemView.findViewById<TextView>(R_2.id.title)
        private val expand = itemView.findViewById<TextView>(R_2.id.expand)
        override fun refreshState(actualData: Any?) {
            // The label shows the action the control will perform: roll up while expanded, expand
            // while collapsed.
            expand.setText(if (isExpanded()) R_2.string.common_roll_up_button else R_2.string.common_expand_button)
            expand.setTextColor(itemView.context.color(R_2.color.secondary))
            (actualData as? CategoryModel)?.let { category ->
                title.text = category.name
                // The listener is set again on each bind and reads bindingAdapterPosition and
                // isExpanded() when tapped, so it uses current values.
                expand.setOnClickListener {
                    clickListener.onCategoryClick(bindingAdapterPosition, isExpanded())
                }
            }
        }

        override fun canExpand(can: Boolean) {
            // GONE removes the control from the layout, so a header that cannot expand has no
            // toggle.
            expand.visibility = if (can) View.VISIBLE else View.GONE
            super.canExpand(can)
        }
    }


    /**
     * This is created during construction, before any holder can be created, and is shared by
     * every category holder. It toggles the group at the clicked position.
     */
    private val onCategoryClickListener = object : OnCategoryClickListener {
        override fun onCategoryClick(position: Int, isExpanded: Boolean) {
            if (isExpanded) {
                collapseGroup(position)
            } else {
                expandGroup(position)
            }
        }
    }

    interface OnCategoryClickListener {
        fun onCategoryClick(position: Int, isExpanded: Boolean)
    }

    companion object {
        /**
         * These are the view types returned by getItemViewType and checked in onCreateViewHolder.
         */
        const val TYPE_CATEGORY = 2
        const val TYPE_ITEM = 3
    }
}
