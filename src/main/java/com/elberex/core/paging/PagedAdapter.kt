/*
 * Displays the items of a PagedSource.ResultPage in a RecyclerView by stitching its linked pages
 * into one list that an AsyncListDiffer diffs and applies. submitData stores the result page as
 * the pager and submits the stitched list. Each later bind at the first or last position then asks
 * that pager for the previous or next page, anchored on the item there. reloadCurrentPage sends a
 * Reload for the items on screen, or a Reset when the list is empty. The pager and the attached
 * recyclerView stay null until submitData and attachment set them, and requests are skipped while
 * they are null.
 */
package com.elberex.core.paging

import androidx.core.view.children
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

abstract class PagedAdapter<K, T, VH : RecyclerView.ViewHolder>(
    diffCallback: DiffUtil.ItemCallback<T>
) : RecyclerView.Adapter<VH>() {

    /**
     * Lazy, so the differ is built with this adapter once the object exists; its currentList backs
     * the item count and every item lookup.
     */
    private val listDiffer by lazy { AsyncListDiffer(this, diffCallback) }

    private var pager: PagedSource.ResultPage<K, T>? = null
    private var recyclerView: RecyclerView? = null

    /**
     * RecyclerView's default here forwards to the two-argument onBindViewHolder, so subclasses
     * bind there and every bind, payload rebinds included, also runs the edge check.
     */
    override fun onBindViewHolder(holder: VH, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        loadPage(position)
    }

    /**
     * A one-item list sends both Next and Prev, since position 0 is also the last; positions past
     * the list find no item and send nothing.
     */
    open fun loadPage(position: Int) {
        pager?.let { pager ->
            getItem(position)?.let { item ->
                if (position == itemCount - 1) {
                    pager.request(PagedSource.Request.Next(listOf(item)))
                }
                if (position == 0) {
                    pager.request(PagedSource.Request.Prev(listOf(item)))
                }
            }
        }
    }

    fun loadNextPage() {
        getItem(itemCount - 1)?.let { item ->
            pager?.request(PagedSource.Request.Next(listOf(item)))
        }
    }

    fun loadPrevPage() {
        getItem(0)?.let { item ->
            pager?.request(PagedSource.Request.Prev(listOf(item)))
        }
    }

    override fun getItemCount(): Int = listDiffer.currentList.size

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    protected open fun setItems(items: List<T>?, onCommitCallback: () -> Unit) {
        listDiffer.submitList(items) { onCommitCallback() }
    }

    protected fun getItems(): List<T> = listDiffer.currentList

    // Stitches the loaded pages together, starting at the initial page and
    // walking forward via `next` and backward via `prev`.
    protected open fun getListFromPage(page: PagedSource.ResultPage<K, T>): List<T> {
        // If the initial key has no loaded page yet, both walks start from null and the result is
        // empty.
        val _page = page.pages[page.initialKey]
        var next = _page?.next
        var prev = _page?.prev

        val out: MutableList<T> = _page?.items?.toMutableList() ?: mutableListOf()

        while (next != null) {
            val p = page.pages[next]
            next = p?.next
            if (p != null) {
                out.addAll(p.items)
            }
        }

        // Earlier pages go in at the front: with initial B, next C, prev A and A's prev Z, the
        // result is Z, A, B, C.
        while (prev != null) {
            val p = page.pages[prev]
            prev = p?.prev
            if (p != null) {
                out.addAll(0, p.items)
            }
        }

        return out
    }

    /**
     * A null page clears the pager too, so edge binds stop requesting until new data arrives.
     */
    open fun submitData(page: PagedSource.ResultPage<K, T>?, onCommitCallback: () -> Unit = {}) {
        pager = page
        val data = page?.let { getListFromPage(it) }
        setItems(data, onCommitCallback)
    }

    protected fun getItem(position: Int): T? {
        return listDiffer.currentList.getOrNull(position)
    }

    fun reloadCurrentPage() {
        val pager = this.pager ?: return

        // A view without an adapter position gives -1, which getItem turns into null and drops.
        if (itemCount > 0) {
            recyclerView?.let { recyclerView ->
                getVisiblePositions(recyclerView)
                    .toSet()
                    .mapNotNull { getItem(it) }
                    .let { pager.request(PagedSource.Request.Reload(it)) }
            }
        } else {
            pager.request(PagedSource.Request.Reset(listOf()))
        }
    }

    /** Drops the list and the pager. */
    fun clear() = submitData(null)

    /**
     * An empty Reset makes PagedSource clear its cached pages and load again from its initial key.
     */
    fun resetPage() {
        pager?.request(PagedSource.Request.Reset(listOf()))
    }

    private fun getVisiblePositions(recyclerView: RecyclerView): List<Int> {
        val visiblePositions = mutableListOf<Int>()

        recyclerView.children.forEach { view ->
            val viewHolder = recyclerView.getChildViewHolder(view)
            val viewHolderPosition = viewHolder.absoluteAdapterPosition

            visiblePositions.add(viewHolderPosition)
        }

        // Inside a ConcatAdapter, absolute positions are turned into this adapter's own positions,
        // and views of other adapters are dropped.
        return when (val adapter = recyclerView.adapter) {
            is ConcatAdapter -> {
                visiblePositions.mapNotNull { viewHolderPosition ->
                    adapter.getWrappedAdapterAndPosition(viewHolderPosition)
                        .takeIf { it.first == this }
                        ?.second
                }
            }

            else -> {
                visiblePositions
            }
        }
    }
}
