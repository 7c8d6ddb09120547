/*
 * Shows a tag list as a single RecyclerView row that holds a nested horizontal list of tag cards.
 * setItems caps the tags at MAX_ITEM_COUNT and swaps the last slot for a "more" marker. It then
 * inserts, removes or rebinds row 0, so the outer list has either zero rows or one. selectTags
 * sends the selection as a SelectTagPayload to row 0. This lets the holder switch between the card
 * list and a single selected-tag label without resubmitting the cards. Card clicks pass up through
 * the holder and reach onTagMoreClick for the marker or onTagClick for a named tag. A click on the
 * selected label calls onTagClick with null.
 */
package com.elberex.core.view.adapters.tags

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.R_2
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.adapters.tags.data.TagModel

class TagsWidgetAdapter(
    private val onTagClick: (TagModel?) -> Unit,
    private val onTagMoreClick: () -> Unit,
    private val horizontalScrollListener: HorizontalScrollListener? = null,
    private val stableId: Long = 0,
) : RecyclerView.Adapter<TagsWidgetAdapter.TagsHorizontalHolder>() {

    /**
     * Holds at most MAX_ITEM_COUNT entries, and whether it is empty decides whether the single row
     * exists.
     */
    private val items: MutableList<Tag> = mutableListOf()
    /**
     * The holder only ever displays the first entry of this list.
     */
    private val selectedTag: MutableList<Tag> = mutableListOf()

    init {
        // Every position reports the same stableId, which holds up only because there is never
        // more than one row.
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): TagsHorizontalHolder =
        TagsHorizontalHolder(
            view = LayoutInflater
                .from(parent.context)
                .inflate(
                    R_2.layout.item_tag_group,
                    parent,
                    false
                ),
            onTagClick = {
                when (it) {
                    // The marker goes to its own callback, while a named tag is unwrapped to its
                    // TagModel.
                    Tag.More -> onTagMoreClick.invoke()
                    is Tag.Name -> onTagClick.invoke(it.tag)
                }
            },
            onTagRemove = {
                onTagClick.invoke((it as? Tag.Name)?.tag)
            },
            horizontalScrollListener = horizontalScrollListener
        )

    override fun onBindViewHolder(
        holder: TagsHorizontalHolder,
        position: Int
    ) {
        // A full bind passes a snapshot of the items but the live selection list, which the holder
        // reads straight away.
        holder.setItems(items.toList(), selectedTag)
    }

    override fun onBindViewHolder(
        holder: TagsHorizontalHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Only SelectTagPayload entries are acted on, and any other payload is ignored; an empty
        // payload list falls back to a full bind.
        if (payloads.isNotEmpty()) {
            payloads.forEach { payload ->
                if (payload is SelectTagPayload) {
                    holder.selectTag(payload.tag)
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }

    }

    override fun getItemCount(): Int {
        // Returns 1 when there are any items and 0 otherwise.
        return if (items.isNotEmpty()) 1 else 0
    }

    override fun getItemId(position: Int): Long {
        return stableId
    }

    fun selectTags(item: List<TagModel>) {
        selectedTag.clear()
        selectedTag.addAll(item.map { Tag.Name(it) })
        // The selection is delivered to row 0 as a payload, so only selectTag runs on the bound
        // holder.
        updateSelectedTags(selectedTag)
    }

    private fun updateSelectedTags(it: List<Tag>) {
        notifyItemChanged(0, SelectTagPayload(it))
    }

    fun setItems(items: List<TagModel>) {
        val oldSize = this.items.size
        // For example, 10 tags become the first 8, and the 8th is then replaced by the marker,
        // leaving 7 names and "more". Exactly 8 tags keep all 8 names.
        val newItems = items.take(MAX_ITEM_COUNT).map { Tag.Name(it) }.toMutableList<Tag>()
        if (items.size > newItems.size) {
            newItems[newItems.size - 1] = Tag.More
        }
        this.items.clear()
        this.items.addAll(newItems)

        // Picks the notification from the size change: empty to non-empty inserts row 0, non-empty
        // to empty removes it, and non-empty to non-empty rebinds it without a payload.
        if (oldSize == 0 && this.items.size > 0) {
            notifyItemInserted(0)
        } else if (oldSize > 0 && this.items.size == 0) {
            notifyItemRemoved(0)
        } else if (this.items.size > 0) {
            notifyItemChanged(0)
        }

    }

    class TagsHorizontalHolder(
        view: View,
        private val onTagClick: (Tag) -> Unit,
        private val onTagRemove: (Tag?) -> Unit,
        horizontalScrollListener: HorizontalScrollListener?
    ) : RecyclerView.ViewHolder(view) {

        private val listView: RecyclerView = view.findViewById(R_2.id.tags_list)
        private val emptyView: EmptyFrameView = view.findViewById(R_2.id.empty_view)
        private val selectedTagView: View = view.findViewById(R_2.id.selected_tag)
        private val selectedTagLabel: TextView = view.findViewById(R_2.id.selected)

        /**
         * Card clicks from the nested list go straight to the outer adapter's click mapping.
         */
        private val adapter = TagsHorizontalAdapter { onTagClick.invoke(it) }

        init {
            listView.apply {
                layoutManager =
                    LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
                this.adapter = this@TagsHorizontalHolder.adapter
                if (horizontalScrollListener != null) {
                    addOnScrollListener(horizontalScrollListener)
                }
            }

            selectedTagView.setOnClickListener {
                // Clearing the selection is reported as a null tag.
                onTagRemove.invoke(null)
            }

            // The holder starts in the loading state until the first setItems call hides it.
            emptyView.setState(EmptyFrameView.State.Loading)
            emptyView.isVisible = true
        }

        /**
         * The cards are diffed asynchronously, the selection is applied, the loading view is
         * hidden and the list returns to its start.
         */
        fun setItems(items: List<Tag>, selected: List<Tag>) {
            adapter.submitItems(items)
            selectTag(selected)
            emptyView.isGone = true
            listView.scrollToPosition(0)
        }

        fun selectTag(tag: List<Tag>) {
            // Only the first tag counts. An empty list or a leading marker shows the card list
            // instead of the label.
            val firstTag = tag.firstOrNull()
            if (firstTag is Tag.Name) {
                selectedTagLabel.text = firstTag.tag.name
                selectedTagView.isVisible = true
                listView.isGone = true
                return
            }

            selectedTagView.isGone = true
            listView.isVisible = true
        }

        class TagsHorizontalAdapter(val listener: (Tag) -> Unit) :
            RecyclerView.Adapter<TagsHorizontalAdapter.TagItemHolder>() {
            /**
             * Diffs submitted lists off the main thread and dispatches the updates to this
             * adapter.
             */
            private val asyncList = AsyncListDiffer(this, TagItemCallback())
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagItemHolder =
                TagItemHolder(
                    view = LayoutInflater
                        .from(parent.context)
                        .inflate(
                            R_2.layout.item_tag_card,
                            parent,
                            false,
                        ),
                    listener = {
                        getItem(it.bindingAdapterPosition)?.let { model -> listener.invoke(model) }
                    }
                )

            override fun getItemCount(): Int {
                return asyncList.currentList.size
            }

            override fun onBindViewHolder(holder: TagItemHolder, position: Int) {
                getItem(position)?.let { holder.bind(it) }
            }

            fun getItem(position: Int): Tag? {
                return asyncList.currentList.getOrNull(position)
            }

            fun submitItems(items: List<Tag>) {
                asyncList.submitList(items)
            }

            class TagItemHolder(view: View, private val listener: (TagItemHolder) -> Unit) :
                RecyclerView.ViewHolder(view) {
                private val title: TextView = view.findViewById(R_2.id.tags_title)

                init {
                    itemView.setOnClickListener {
                        listener.invoke(this)
                    }
                }

                fun bind(item: Tag) {
                    title.text = when (item) {
                        Tag.More -> itemView.context.getString(R_2.string.common_more_text)
                        is Tag.Name -> item.tag.name
                    }
                }

            }

        }

    }

    data class SelectTagPayload(val tag: List<Tag>)

    sealed class Tag {
        data class Name(val tag: TagModel) : Tag()

        object More : Tag()
    }

    private class TagItemCallback : DiffUtil.ItemCallback<Tag>() {
        override fun areItemsTheSame(oldItem: Tag, newItem: Tag): Boolean {
            // Named tags match by TagModel id, and the marker only matches the marker.
            return when (oldItem) {
                is Tag.Name -> newItem is Tag.Name && oldItem.tag.id == newItem.tag.id
                Tag.More -> newItem is Tag.More
            }
        }

        override fun areContentsTheSame(oldItem: Tag, newItem: Tag): Boolean {
            return when (oldItem) {
                is Tag.Name -> newItem is Tag.Name && oldItem == newItem
                Tag.More -> newItem is Tag.More
            }
        }

    }

}

/**
 * The cap includes the slot taken by the "more" marker.
 */
private const val MAX_ITEM_COUNT = 8
