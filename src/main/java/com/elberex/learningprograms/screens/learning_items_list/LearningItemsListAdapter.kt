/*
 * Shows a vertical list of categories, and each row holds a horizontally scrolling list of
 * learning items. The outer adapter diffs category lists through an AsyncListDiffer. Each
 * CategoryHolder collects its category's item stream in the shared coroutine scope and submits
 * every emission to its own ItemsAdapter. A tap travels from ItemHolder to ItemsAdapter, which
 * resolves the item by position. It then reaches CategoryHolder as a RowAction and finally the
 * outer adapter, which turns it into an Action for the listener. Scroll resets are sent as
 * payloads, so rows rewind without a full rebind.
 */
package com.elberex.learningprograms.screens.learning_items_list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elberex.categories.data.model.CategoryModel
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.data.api.Image
import com.elberex.core.providers.DeadlineProvider
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.view.AbstractMaterialComponentView
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.MaterialComponentView
import com.elberex.learning_programs.R_2
import com.elberex.learningprograms.data.models.LearningItemModel
import com.elberex.learningprograms.screens.learning_items_list.diff.LearningItemDiffCallback
import com.elberex.learningprograms.screens.learning_items_list.diff.PagedCategoryDiffCallback
import com.elberex.learningprograms.screens.learning_items_list.model.LearningCategoryUiModel
import com.elberex.learningprograms.ui.CardDeadlineStringProvider

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class LearningItemsListAdapter(
    private val timeHandler: ElberexTimeHandler,
    private val horizontalScrollListener: HorizontalScrollListener,
    private val scope: CoroutineScope,
    private val listener: (Action) -> Unit
) : RecyclerView.Adapter<LearningItemsListAdapter.CategoryHolder>() {

    /**
     * Built once per adapter and handed to every row and, through each row's ItemsAdapter, to
     * every item holder.
     */
    private val deadlineStringProvider: DeadlineProvider.StatusStringProvider = CardDeadlineStringProvider(timeHandler)

    /**
     * The differ computes diffs in the background and dispatches updates to this adapter, so items
     * always reflects the last list it committed.
     */
    private val asyncDiffer = AsyncListDiffer(this, PagedCategoryDiffCallback())

    val items: List<LearningCategoryUiModel>
        get() = asyncDiffer.currentList

    init {
        // Stable ids depend on getItemId giving each category its own value, which here is the
        // category id.
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long = getItem(position).category.id.toLong()

    override fun getItemCount(): Int = items.count()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryHolder {
        // Each holder gets a callback that turns its RowAction into an outer Action, or into
        // nothing.
        return CategoryHolder(
            LayoutInflater.from(parent.context).inflate(R_2.layout.item_widget_group, parent, false),
            deadlineStringProvider,
            horizontalScrollListener,
            scope
        ) { holder, action ->
            val event = when (action) {
                is CategoryHolder.RowAction.Item -> {
                    // Favorite carries the negated flag because ItemsAdapter calls its listener
                    // before toggling isFavorite; an item still false here produces
                    // Action.Favorite(item, true).
                    when (action.action) {
                        is ItemsAdapter.ItemAction.Favorite -> Action.Favorite(action.item, !action.item.isFavorite)
                        is ItemsAdapter.ItemAction.Click -> Action.Click(action.item)
                    }
                }
                is CategoryHolder.RowAction.More -> items.getOrNull(holder.bindingAdapterPosition)?.let { Action.More(it.category) }
            }
            // event is null when More comes from a holder whose position no longer maps to a
            // category, for example NO_POSITION (-1), which getOrNull turns into null, so the
            // listener is not called.
            event?.let(listener)
        }
    }

    override fun onBindViewHolder(holder: CategoryHolder, position: Int, payloads: MutableList<Any>) {
        // With no payloads the base implementation runs, which calls the two-argument
        // onBindViewHolder for a full bind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            // Only ResetScroll is acted on; any other payload is ignored and the row keeps its
            // current content.
            for (payload in payloads) {
                when (payload) {
                    is Payload.ResetScroll -> holder.resetScroll()
                }
            }
        }
    }

    override fun onBindViewHolder(holder: CategoryHolder, position: Int) {
        holder.bind(getItem(position))
    }

    fun getItem(position: Int): LearningCategoryUiModel = items[position]

    /**
     * The runnable runs once the differ has committed the list, after any diff has been computed.
     */
    fun submitData(list: List<LearningCategoryUiModel>, runnable: Runnable) {
        asyncDiffer.submitList(list, runnable)
    }

    fun resetScroll() {
        // Marks every row changed with a ResetScroll payload, so bound rows scroll back to their
        // start without rebinding; when itemCount is 0 the range is empty.
        notifyItemRangeChanged(0, itemCount, Payload.ResetScroll())
    }

    fun addOnPagesUpdatedListener(listener: AsyncListDiffer.ListListener<LearningCategoryUiModel>) {
        asyncDiffer.addListListener(listener)
    }

    fun removeOnPageUpdatedListener(listener: AsyncListDiffer.ListListener<LearningCategoryUiModel>) {
        asyncDiffer.removeListListener(listener)
    }

    /**
     * Events passed to the screen listener: an item tap, a category title tap and a favourite
     * toggle with the requested new value.
     */
    sealed class Action {
        class Click(val item: LearningItemModel) : Action()
        class More(val row: CategoryModel) : Action()
        class Favorite(val item: LearningItemModel, val value: Boolean) : Action()
    }

    sealed class Payload {
        class ResetScroll : Payload()
    }

    /**
     * One category row; it owns a private ItemsAdapter and a horizontal layout manager for its
     * nested list.
     */
    class CategoryHolder(
        view: View,
        deadlineStringProvider: DeadlineProvider.StatusStringProvider,
        private val horizontalScrollListener: HorizontalScrollListener,
        private val scope: CoroutineScope,
        listener: ((CategoryHolder, RowAction) -> Unit)
    ) : RecyclerView.ViewHolder(view) {

        sealed class RowAction {
            class Item(val item: LearningItemModel, val action: ItemsAdapter.ItemAction) : RowAction()
            class More : RowAction()
        }

        private val title: TextView = view.findViewById(R_2.id.title)

        private val moreClick: View = view.findViewById(R_2.id.more_click)
        private val list = view.findViewById<RecyclerView>(R_2.id.list)

        /**
         * Every inner item event is tagged with this holder before being passed up.
         */
        private val adapter = ItemsAdapter(deadlineStringProvider) { item, action ->
            listener(this, RowAction.Item(item, action))
        }

        private val layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)

        /**
         * Holds the collection started by the latest bind, so a rebind can stop the previous one.
         */
        private var job: Job? = null

        init {
            list.setAdapter(adapter)
            list.setLayoutManager(layoutManager)
            // Tapping the category title emits More; the outer adapter resolves which category
            // from this holder's position.
            title.setOnClickListener { listener(this, RowAction.More()) }
            // The same scroll listener instance is attached to the nested list of every row.
            list.addOnScrollListener(horizontalScrollListener)
        }

        fun bind(item: LearningCategoryUiModel) {
            title.text = item.category.name
            // Cancelling first stops a recycled holder from receiving item lists of the category
            // it showed before.
            job?.cancel()
            job = scope.launch {
                // Only the first list applied after binding scrolls the row back to its start
                var resetScroll = true
                item.items.collect { items ->
                    adapter.submitData(items) {
                        // The flag makes only the first committed list after bind rewind the row;
                        // later emissions keep the user's scroll position.
                        if (resetScroll) {
                            this@CategoryHolder.resetScroll()
                            resetScroll = false
                        }
                    }
                }
            }
        }

        fun resetScroll() {
            list.scrollToPosition(0)
        }

    }

    /**
     * Adapter for one row's items; it resolves the tapped position to a model before calling its
     * listener.
     */
    class ItemsAdapter(
        val deadlineStringProvider: DeadlineProvider.StatusStringProvider,
        val listener: (LearningItemModel, ItemAction) -> Unit
    ) : RecyclerView.Adapter<ItemsAdapter.ItemHolder>() {

        sealed class ItemAction {
            class Favorite : ItemAction()
            class Click : ItemAction()
        }

        /**
         * items always mirrors this differ's currentList, and getItemCount reads the same list.
         */
        val asyncDiffer = AsyncListDiffer(this, LearningItemDiffCallback())

        val items: List<LearningItemModel>
            get() = asyncDiffer.currentList

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            return ItemHolder(
                LayoutInflater.from(parent.context).inflate(R_2.layout.material_holder_ds, parent, false),
                deadlineStringProvider
            ) { holder, action ->
                val adapterPosition = holder.bindingAdapterPosition
                // Taps on a holder with no adapter position, such as one being removed, are
                // dropped.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    val item = getItem(adapterPosition)
                    listener(item, action)
                    if (action is ItemAction.Favorite) {
                        // The flag is flipped in place on the shared model object after notifying
                        // the listener, and the position is rebound so the favourite state updates
                        // at once.
                        item.isFavorite = !item.isFavorite
                        notifyItemChanged(adapterPosition)
                    }
                }
            }
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            holder.bind(getItem(position))
        }

        fun getItem(position: Int): LearningItemModel = items[position]

        fun submitData(items: List<LearningItemModel>, runnable: Runnable) {
            asyncDiffer.submitList(items, runnable)
        }

        fun addOnPagesUpdatedListener(listener: AsyncListDiffer.ListListener<LearningItemModel>) {
            asyncDiffer.addListListener(listener)
        }

        fun removeOnPageUpdatedListener(listener: AsyncListDiffer.ListListener<LearningItemModel>) {
            asyncDiffer.removeListListener(listener)
        }

        class ItemHolder(
            view: View,
            val deadlineStringProvider: DeadlineProvider.StatusStringProvider,
            listener: (ItemHolder, ItemAction) -> Unit
        ) : RecyclerView.ViewHolder(view) {

            private val materialView: MaterialComponentView = view.findViewById(R_2.id.material_view)

            init {
                materialView.setOnClickListener { listener(this, ItemAction.Click()) }
                itemView.findViewById<View>(R_2.id.favorite_card_container)
                    .setOnClickListener { listener(this, ItemAction.Favorite()) }

                // Likes are hidden once at creation, and bind never changes them.
                materialView.showLikes(false, 0)
            }

            fun bind(item: LearningItemModel) = with(materialView) {
                setPlaceholderWide(R_2.drawable.ic_stub_wide_program_component)

                // A null image explicitly clears the wide image so a recycled holder does not keep
                // the previous picture.
                item.image?.let { setWideImage(Image(it.origin.url)) } ?: setWideImage(null)

                // Points appear only with a positive max; value 3 and max 10 pick the plural form
                // for 3 and pass both numbers as format arguments.
                if (item.points != null && item.points.max > 0) {
                    val text = itemView.context.resources.getQuantityString(
                        R_2.plurals.common_point_number_fraction_text, item.points.value,
                        item.points.value, item.points.max
                    )
                    setInfoView(View.VISIBLE, text, R_2.drawable.ic_rating_without_bg)
                } else {
                    setInfoView(View.GONE, "", null)
                }

                if (item.review != null) {
                    val textRes = if (item.review.isEnough) {
                        // The rating is formatted with one decimal in the default locale, so 4.46
                        // becomes 4.5 with that locale's separator.
                        String.format("%.1f", item.review.rating)
                    } else {
                        itemView.context.getString(R_2.string.common_review_few_ratings_text)
                    }
                    setAverageMarkView(
                        visibility = View.VISIBLE,
                        text = textRes,
                        isScoreMarked = item.review.userHasFeedback
                    )
                } else {
                    setAverageMarkView(visibility = View.GONE, text = "", isScoreMarked = false)
                }

                setIsFavorite(true, item.isFavorite)

                setName(item.name)

                // The progress fraction is scaled to a percentage of 100 and truncated, so 0.456
                // shows as 45; zero or negative progress hides the bar.
                if (item.progress.progress > 0) {
                    setStateProgressBar(
                        View.VISIBLE,
                        (item.progress.progress * 100).toInt(),
                        100
                    )
                } else {
                    setStateProgressBar(View.GONE)
                }

                // Multiple-content styling is used only when contentType is exactly "trajectory".
                materialView.setMultipleContent(item.contentType == "trajectory")

                // The status badge prefers NEW over CHECKED and otherwise uses the raw status. The
                // deadline and required badges appear only when there is a deadline or the item is
                // required, and absent badges are filtered out.
                val badges = listOf(
                    AbstractMaterialComponentView.Badge.Status(if (item.status.isNew) StatusMaterial.NEW else if (item.status.isChecked) StatusMaterial.CHECKED else item.status.status, false),
                    item.deadline?.let { AbstractMaterialComponentView.Badge.Deadline(it.status, deadlineStringProvider.getText(it.status, it.time).toString()) },
                    if (item.isRequired) AbstractMaterialComponentView.Badge.Required() else null
                ).filterNotNull()

                setBadges(badges)
            }
        }

    }

}
