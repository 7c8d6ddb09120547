/*
 * Builds a fullscreen bottom-sheet dialog that lets the user pick one rating from a list, filter
 * it by name, pull to reload it from the repository, and submit the chosen id. The dialog keeps a
 * mutable copy of the ratings and a local selected id. The adapter keeps its own selected id and
 * redraws radio buttons through partial-bind payloads. Search and refresh both filter the full
 * copy by the current query and hand the result to the adapter's AsyncListDiffer. Refresh
 * coroutines run on the main dispatcher and are cancelled when the dialog's root view leaves the
 * window.
 */
package com.elberex.rating.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.elberex.common_utils.notification.Dialog
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.addOnChangeListener
import com.elberex.core.app.BaseApp
import com.elberex.core.dialogs.BaseBottomSheetDialog
import com.elberex.core.gone
import com.elberex.core.snackBar
import com.elberex.core.view.CustomSearchView
import com.elberex.core.view.DebouncedQueryTextListener
import com.elberex.core.view.ElberexButtonView
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.visible
import com.elberex.rating.R_2
import com.elberex.rating.data.RatingRepository
import com.elberex.rating.data.models.RatingModel
import com.google.android.material.snackbar.Snackbar

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * The constructor's items parameter is only read by the items property initializer, which copies
 * it into a mutable list when the object is constructed, before create is called.
 */
internal class SelectRatingDialog(
    items: List<RatingModel>,
    private val selectedId: RatingModel.RatingId?,
    private val onSubmitClick: (RatingModel.RatingId) -> Unit
) : Dialog() {

    override fun create(context: Context): android.app.Dialog {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R_2.layout.dialog_select_rating, null)

        val list = view.findViewById<RecyclerView>(R_2.id.list)
        val submitBtn = view.findViewById<ElberexButtonView>(R_2.id.submit_btn)
        val toolbar = view.findViewById<ElberexToolbar>(R_2.id.toolbar)
        val emptyView = view.findViewById<EmptyFrameView>(R_2.id.empty_view)
        val refreshLayout = view.findViewById<SwipeRefreshLayout>(R_2.id.swipe_layout)

        var searchQuery = ""
        // Shared by the adapter click callback, the refresh coroutine and the submit button; it
        // starts from the id passed in, which may be null.
        var selectedRatingId: RatingModel.RatingId? = selectedId

        // Each row tap stores the tapped id here and enables submit; the adapter then moves its
        // own radio check in its click handler.
        val adapter = SelectRatingAdapter(selectedId) {
            selectedRatingId = it
            submitBtn.isEnabled = true
        }.apply {
            submitData(items)
        }

        list.adapter = adapter
        list.layoutManager = LinearLayoutManager(context)

        emptyView.setState(EmptyFrameView.State.Search)

        val dialog = BaseBottomSheetDialog.Builder(context)
            .view(view)
            .fullscreen(true)
            .closable(true)
            .behavior {
                isDraggable = false
            }
            .dialog {
                // The dialog is dismissed even when no rating is selected; onSubmitClick runs only
                // with a non-null id.
                submitBtn.setOnClickListener {
                    selectedRatingId?.let { onSubmitClick(it) }
                    this.dismiss()
                }
            }
            .build()

        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) = Unit

            override fun onViewDetachedFromWindow(v: View) {
                // cancelChildren stops running refresh jobs but leaves the scope's job active, so
                // a later refresh on a reattached view can still launch.
                scope.coroutineContext.cancelChildren()
            }
        })

        refreshLayout.setOnRefreshListener {
            scope.launch {
                try {
                    items.clear()

                    val updatedItems = repository.getRatingList()

                    items.addAll(updatedItems)

                    // Reapplies the current search query so a refresh keeps the filter; for
                    // example, with query "gold", only names containing "gold" in any letter case
                    // remain.
                    val filteredList = if (searchQuery.isNotEmpty()) {
                        items.filter {
                            it.name.contains(searchQuery, ignoreCase = true)
                        }
                    } else {
                        items
                    }

                    if (filteredList.isEmpty()) {
                        emptyView.visible()
                    } else {
                        emptyView.gone()
                    }

                    // If the previous selection is gone from the reloaded list, the first item
                    // becomes selected; for example, old id 5 with new ids [2, 3] selects 2. An
                    // empty list leaves the selection null and the adapter is not told.
                    if (items.none { it.id == selectedRatingId }) {
                        selectedRatingId = items.firstOrNull()?.id
                        // This runs before the new list is submitted, so the row position is
                        // looked up in the list still shown; the stored id still decides the check
                        // state of rows bound later.
                        selectedRatingId?.let { adapter.setSelected(it) }
                    }

                    list.visible()
                    adapter.submitData(filteredList)
                } catch (e: CancellationException) {
                    throw e
                } catch (_: Throwable) {
                    list.gone()
                    emptyView.visible()
                    // The snackbar is anchored to the dialog window's decor view when there is
                    // one, otherwise to the dialog content view.
                    val decorView = dialog.window?.decorView ?: view
                    showMessage(decorView, context.getString(R_2.string.common_no_network))
                }

                // Reached after success or a handled failure; a cancelled job skips it.
                refreshLayout.isRefreshing = false
            }
        }

        adapter.addOnChangeListener {
            list.smoothScrollToPosition(0)
        }

        toolbar.setNavigationOnClickListener {
            dialog.dismiss()
        }

        toolbar.inflateMenu(R_2.menu.menu_search)

        val menuItem = toolbar.menu.findItem(R_2.id.search)
        val searchView = menuItem.actionView as CustomSearchView
        searchView.setOnQueryTextListener(object : DebouncedQueryTextListener(0L) {

            override fun onQueryDebounce(text: String) {
                // Stored so the next refresh reapplies it; an empty query matches every name
                // because contains("") is true.
                searchQuery = text
                val filteredList = items.filter {
                    it.name.contains(text, ignoreCase = true)
                }

                if (filteredList.isEmpty()) {
                    emptyView.setState(EmptyFrameView.State.Search)
                    emptyView.visible()
                } else {
                    emptyView.gone()
                }
                adapter.submitData(filteredList)
            }
        })

        return dialog
    }

    /**
     * Shows a short snackbar on the given view.
     */
    private fun showMessage(view: View, text: String) {
        view.snackBar(text, Snackbar.LENGTH_SHORT)
            .show()
    }

    /**
     * Shows rating names with one radio button checked and reports taps by id.
     */
    class SelectRatingAdapter(
        private var selectedId: RatingModel.RatingId?,
        private val onItemClick: (RatingModel.RatingId) -> Unit
    ) : androidx.recyclerview.widget.RecyclerView.Adapter<SelectRatingAdapter.SelectRatingViewHolder>() {

        /**
         * Positions and item counts come from the differ's currentList, which changes only after a
         * submitted list has been diffed.
         */
        private val items = AsyncListDiffer(this, RatingDiffCallback())

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectRatingViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R_2.layout.item_select_rating, parent, false)

            return SelectRatingViewHolder(view) {
                // absoluteAdapterPosition can be NO_POSITION (-1) while a row is being removed;
                // getOrNull then returns null and the tap is ignored.
                val item = items.currentList.getOrNull(it.absoluteAdapterPosition)
                item?.let { ratingModel ->
                    onItemClick(ratingModel.id)
                    setSelected(ratingModel.id)
                }
            }
        }

        override fun getItemCount(): Int {
            return items.currentList.size
        }

        override fun onBindViewHolder(holder: SelectRatingViewHolder, position: Int) {
            items.currentList.getOrNull(position)?.let { item ->
                holder.onBind(item)
                // A full bind derives the check state from the stored id, so recycled rows never
                // keep a stale check.
                holder.onSelectChanged(item.id == selectedId)
            }
        }

        override fun onBindViewHolder(
            holder: SelectRatingViewHolder,
            position: Int,
            payloads: MutableList<Any>
        ) {
            // Payload binds only toggle the radio button; with no payload, super falls back to the
            // two-argument full bind.
            if (payloads.isNotEmpty()) {
                for (payload in payloads) {
                    if (payload is SelectPayload) {
                        holder.onSelectChanged(payload.isSelected)
                    }
                }
            } else {
                super.onBindViewHolder(holder, position, payloads)
            }
        }

        fun submitData(items: List<RatingModel>) {
            // A copy is submitted because AsyncListDiffer ignores a list that is the same instance
            // as the current one, and the dialog later mutates its own list.
            this.items.submitList(items.toList())
        }

        fun setSelected(ratingId: RatingModel.RatingId?) {
            // Both positions are found before selectedId changes; for example, old id at index 0
            // and new at 3 send SelectPayload(false) to row 0 and SelectPayload(true) to row 3.
            // Reselecting the same id only re-checks, and a null id just unchecks the old row.
            val newIndex: Int? = ratingId?.let { getItemPosition(it) }
            val oldIndex: Int? = selectedId?.let { getItemPosition(it) }

            oldIndex?.let {
                if (ratingId != selectedId) {
                    notifyItemChanged(it, SelectPayload(false))
                }
            }

            selectedId = ratingId

            newIndex?.let {
                notifyItemChanged(it, SelectPayload(true))
            }
        }

        /**
         * Linear search of the shown list; returns null when the id is not currently displayed.
         */
        private fun getItemPosition(ratingId: RatingModel.RatingId): Int? {
            val currentList = items.currentList
            val model = currentList.firstOrNull { it.id == ratingId }
            return if (model != null) {
                currentList.indexOf(model)
            } else {
                null
            }
        }

        class RatingDiffCallback : DiffUtil.ItemCallback<RatingModel>() {

            override fun areItemsTheSame(oldItem: RatingModel, newItem: RatingModel): Boolean {
                return oldItem.id == newItem.id
            }

            /**
             * Contents are compared by name only, so a row whose id stays the same is rebound only
             * when its name changes.
             */
            override fun areContentsTheSame(oldItem: RatingModel, newItem: RatingModel): Boolean {
                return oldItem.name == newItem.name
            }
        }

        /**
         * Carried through notifyItemChanged so only the radio button is redrawn, not the title.
         */
        class SelectPayload(val isSelected: Boolean)

        class SelectRatingViewHolder(
            view: View,
            private val clickListener: (SelectRatingViewHolder) -> Unit
        ) : RecyclerView.ViewHolder(view) {

            private val radioBtn = itemView.findViewById<RadioButton>(R_2.id.radio_btn)
            private val title = itemView.findViewById<TextView>(R_2.id.title)

            init {
                // Set once per holder; passing the holder lets the adapter read its position at
                // tap time rather than at creation.
                itemView.setOnClickListener {
                    clickListener(this)
                }
            }

            fun onBind(item: RatingModel) {
                title.text = item.name
            }

            fun onSelectChanged(isSelected: Boolean) {
                radioBtn.isChecked = isSelected
            }
        }
    }

    /**
     * On the main dispatcher, so the refresh body can touch views directly while the repository
     * call suspends.
     */
    val scope = CoroutineScope(Dispatchers.Main)
    val repository = BaseApp.getApplication().assembly.getInstance(RatingRepository::class.java)
    /**
     * Refresh replaces this list's contents and search filters it; the adapter only ever receives
     * copies or filtered lists.
     */
    val items = items.toMutableList()
}
