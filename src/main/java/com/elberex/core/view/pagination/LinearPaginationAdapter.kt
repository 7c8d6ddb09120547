/*
 * Holds the rows of a RecyclerView as PaginationData items and merges pages loaded at either end,
 * using an item of type 0 as a progress row. updateList first strips any progress row from both
 * ends. It then merges the page for the given direction and asks needShowListener whether to add
 * progress rows back at the top or bottom. Every change to items is followed by the matching
 * notify call, so positions stay in step with the RecyclerView. Subclasses supply view types and
 * holders for all other items.
 */
package com.elberex.core.view.pagination

import android.view.ViewGroup

import com.elberex.core.R_2
import com.elberex.screens.android.screen.list.ListAdapter
import com.elberex.screens.types.base.presenter.Presenter

abstract class LinearPaginationAdapter<PRESENTER : Presenter<*, *, *, *>, DATA>(presenter: PRESENTER) :
        ListAdapter<PRESENTER,
                PaginationData<DATA>,
                LinearPaginationScreenViewHolder<DATA, PRESENTER>>(presenter),
        PaginationUpdateListener<PaginationData<DATA>> {

    /**
     * Exposes the backing list as it is, progress rows included.
     */
    val data: List<PaginationData<DATA>>
        get() = items

    var needShowListener: NeedShowProgressBars? = null

    private val items = mutableListOf<PaginationData<DATA>>()

    /**
     * Used by the scroll listener to tell when a progress row at either end has come into view.
     */
    fun isLoading(position: Int) = getItem(position).isLoadingType

    // View type 0 is reserved for the loading item
    override fun onCreateViewHolder(parent: ViewGroup, type: Int, presenter: PRESENTER): LinearPaginationScreenViewHolder<DATA, PRESENTER> {
        return if (type == 0) {
            val view = inflateView(parent, R_2.layout.item_progress)
            LoadingScreenViewHolder(view, presenter)
        } else onCreateViewHolderByType(parent, type, presenter)
    }

    override fun getItemViewType(position: Int): Int {
        // Type 0 always maps to the progress holder, so getViewType must not return 0 for a real
        // item, or it would be given the progress layout.
        return if (items[position].type != 0) {
            getViewType(position)
        } else 0
    }

    abstract fun getViewType(position: Int): Int
    abstract fun onCreateViewHolderByType(parent: ViewGroup, type: Int, presenter: PRESENTER): LinearPaginationScreenViewHolder<DATA, PRESENTER>

    override fun updateList(list: List<PaginationData<DATA>>, direction: DirectionLoading) {
        println("${this.toString()} adapter w before ${items.size}")
        if (items.isNotEmpty()) {
            //удаляем лоадинг
            if (items[0].isLoadingType) {
                items.removeAt(0)
                notifyItemRemoved(0)
            }
            // Checks isNotEmpty again because removing the top row may have emptied the list.
            if (items.isNotEmpty() && items[items.lastIndex].isLoadingType) {
                val lastIndex = items.lastIndex
                items.removeAt(lastIndex)
                notifyItemRemoved(lastIndex)
            }
        }

        when (direction) {
            DirectionLoading.BOTTOM_LOADING -> {
                // Items already present are removed and the whole page is appended. Example: items
                // [a,b,c] and list [c,d] give changeItems [c], newItems [d] and startItem 2. The
                // result is [a,b,c,d], with change(2,1) and insert(3,1).
                val startItem = items.lastIndex

                // Matching depends on the equality defined by PaginationData.
                val changeItems = list.filter { items.contains(it) }
                val newItems = list.filter { !changeItems.contains(it) }

                items.removeAll(changeItems)
                items.addAll(list)

                notifyItemRangeChanged(startItem, changeItems.size)
                notifyItemRangeInserted(startItem + 1, newItems.size)

            }

            DirectionLoading.TOP_LOADING -> {
               // Example: items [c,d] and list [a,b,c] give changeItems [c] and newItems [a,b].
               // Removing c leaves [d], then [c,d], then [a,b,c,d], with change(2,1) and
               // insert(0,2).
               val changeItems = list.filter { items.contains(it) }
                val newItems = list.filter { !changeItems.contains(it) }

                items.removeAll(changeItems)
                items.addAll(0, changeItems)
                items.addAll(0, newItems)

                notifyItemRangeChanged(newItems.size, changeItems.size)
                notifyItemRangeInserted(0, newItems.size)
            }
        }
        // Progress rows come back only here, after the merge, so they always sit outside the data.
        updateLoading()

        println("${this.toString()} adapter w after ${items.size}")
    }

    fun updateLoading() {
        needShowListener?.let {
            if (it.needShowTopProgress()) {
                showTopLoading()
            }
            if (it.needShowBottomProgress()) {
                showBottomLoading()
            }
        }
    }

    /**
     * Adds no progress rows; they appear only through updateLoading.
     */
    override fun setList(list: List<PaginationData<DATA>>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    private fun showBottomLoading() {
        // PaginationData(0, null) has type 0, so it is drawn as a progress row.
        items.add(PaginationData(0, null))
        notifyItemInserted(items.lastIndex)
    }

    private fun showTopLoading() {
        items.add(0, PaginationData(0, null))
        notifyItemInserted(0)
    }
}
