/*
 * Picks a row type from each item's components: service line, own comment or someone else's
 * comment. It inflates a layout to match. Service lines also serve as sticky headers for the rows
 * below them. Binding the last row asks the paging listener for more. Pages can be put in front of
 * the list or added after it.
 */
package com.elberex.core.screens.comments

import android.view.ViewGroup
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.ParentDataComponent
import com.elberex.core.data.StatusComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.data.components.OnSelectedCommentListener
import com.elberex.core.services.OnDownScrollListener
import com.elberex.core.view.decorators.StickHeaderItemDecoration
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter
import androidx.recyclerview.widget.RecyclerView

/**
 * The rows of a comments list: others' comments, the user's own comments and service lines
 * (which stay on top while their comments scroll). Reaching the last row asks for the next page.
 */
class CommentsAdapter(
    private val availableOptions: Array<String>,
    private val pagination: OnDownScrollListener,
    private val clickListener: OnComponentClickListener,
    private val selectedCommentListener: OnSelectedCommentListener,
    private val optionsListener: CommentOptionsListener
) : ComponentAdapter(), StickHeaderItemDecoration.StickyHeaderInterface {

    /**
     * A read-only view of the rows the adapter holds.
     */
    val itemList: List<ComponentData>
        get() = items

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return when {
            // The service check comes first: an item with a status but no id is a service line
            // even if its type is "self".
            item.data[StatusComponent::class.java] != null && item.data[IdComponent::class.java] == null -> TYPE_SERVICE
            (item.data[TypeStringComponent::class.java] as? TypeStringComponent)?.type == "self" -> TYPE_SELF
            else -> TYPE_COMMENT
        }
    }

    /**
     * Own comments and others' comments use the same holder with the same listeners; only the
     * layout differs.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: Presenter<*, *, *, *>?
    ): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> = when (type) {
        TYPE_SERVICE -> ServiceMessageHolder(inflateView(parent, R_2.layout.core_item_comment_service))
        TYPE_SELF -> CommentHolder(
            inflateView(parent, R_2.layout.core_item_comment_self),
            availableOptions, clickListener, selectedCommentListener, optionsListener
        )
        else -> CommentHolder(
            inflateView(parent, R_2.layout.core_item_comment),
            availableOptions, clickListener, selectedCommentListener, optionsListener
        )
    }

    override fun onBindViewHolder(holder: ScreenViewHolder<ComponentData, Presenter<*, *, *, *>>, position: Int) {
        super.onBindViewHolder(holder, position)
        // This fires on every bind of the last row, including rebinds, so the paging listener may
        // be called more than once for the same end.
        if (position == itemCount - 1) pagination.onScrollIsDown()
    }

    fun addTopItems(comments: List<ComponentData>) {
        // New rows go in front by replacing the whole list.
        setItems(comments + items)
    }

    fun addBottomItems(comments: List<ComponentData>) {
        val start = items.size
        addItems(comments)
        // The row that was last before the add is rebound: with 10 rows before, index 9 is
        // refreshed. An empty list has no such row.
        if (start > 0) notifyItemChanged(start - 1)
    }

    /** Comments that start a thread get space above them. */
    fun isTopCommentGroup(position: Int): Boolean =
        position > 0 && position < itemCount && getItem(position).data[ParentDataComponent::class.java] == null

    /** The first unread comment, or -1. */
    fun getFirstNewPosition(): Int = items.indexOfFirst { it.data[IsNewComponent::class.java] != null }

    /** The row of comment [id], or -1. */
    fun getItemPosition(id: Int): Int = items.indexOfFirst { (it.data[IdComponent::class.java] as? IdComponent)?.id == id }

    /**
     * Rows are matched by equality; an item the adapter does not hold is ignored.
     */
    override fun notifyItemChanged(item: ComponentData) {
        val index = items.indexOf(item)
        if (index != -1) notifyItemChanged(index)
    }

    /**
     * Walks up to the nearest service line at or above the row. With service lines at 0 and 4, row
     * 3 maps to 0 and row 5 maps to 4. A row with none above it gets NO_POSITION.
     */
    override fun getHeaderPositionForItem(itemPosition: Int): Int {
        for (i in itemPosition downTo 0) {
            if (isHeader(i)) return i
        }
        return RecyclerView.NO_POSITION
    }

    /**
     * The bounds check keeps positions outside the list from being looked up.
     */
    override fun isHeader(itemPosition: Int): Boolean =
        itemPosition in 0 until itemCount && getItemViewType(itemPosition) == TYPE_SERVICE

    /**
     * Tapping the sticky header does nothing.
     */
    override fun onClickHeader(childAdapterPosition: Int) = Unit

    /**
     * View type ids, returned by getItemViewType and matched in onCreateViewHolder.
     */
    companion object {
        const val TYPE_COMMENT = 1
        const val TYPE_SELF = 2
        const val TYPE_SERVICE = 3
    }
}
