/*
 * RecyclerView adapter that shows learning items as material cards and reports which item was
 * tapped. The list lives in an AsyncListDiffer: submitData hands a new list to it, it diffs the
 * list against the current one and sends change notifications to this adapter, and getItemCount,
 * getItem and onBindViewHolder all read its currentList. Each ItemHolder maps one
 * LearningItemModel onto an AbstractMaterialComponentView: image, points, rating, progress and
 * badges. A tap travels from the holder back to the adapter, which turns the holder's position
 * into an item for the listener. The isTablet flag decides whether deadline badges show a plain
 * date or a status phrase.
 */
package com.elberex.learningprograms.screens.learning_items_list.learning_items_more

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.data.api.Image
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.view.AbstractMaterialComponentView
import com.elberex.core.view.AbstractMaterialComponentView.Badge
import com.elberex.learning_programs.R
import com.elberex.learningprograms.data.models.LearningItemModel
import com.elberex.learningprograms.screens.learning_items_list.diff.LearningItemDiffCallback

class LearningItemsMoreAdapter(
    val isTablet: Boolean,
    val timeHandler: ElberexTimeHandler,
    val listener: (LearningItemModel) -> Unit
) : RecyclerView.Adapter<LearningItemsMoreAdapter.ItemHolder>() {


    /**
     * The differ is bound to this adapter, so it sends item change notifications directly; its
     * currentList is the only data source the adapter reads.
     */
    private val asyncDiffer = AsyncListDiffer(
        this,
        LearningItemDiffCallback()
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_learning_item_more, parent, false)
        // The position is resolved when the click happens, not when the row is bound, so the
        // callback gets the item now in that row. NO_POSITION drops the click.
        return ItemHolder(view, isTablet, timeHandler) {
            it.bindingAdapterPosition.takeIf { pos -> pos != RecyclerView.NO_POSITION }
                ?.let { pos -> getItem(pos) }?.let(listener)
        }
    }

    override fun getItemCount(): Int = asyncDiffer.currentList.size

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        getItem(position)?.let { holder.bind(it) }
    }

    fun submitData(list: List<LearningItemModel>) {
        asyncDiffer.submitList(list)
    }

    /**
     * Reads the differ's current list, so it returns only items from a list whose update has
     * already been applied, not from one still being diffed.
     */
    fun getItem(position: Int): LearningItemModel? {
        return asyncDiffer.currentList[position]
    }

    /**
     * The differ calls these listeners each time a submitted list becomes the current one.
     */
    fun addOnPagesUpdatedListener(listener: AsyncListDiffer.ListListener<LearningItemModel>) {
        asyncDiffer.addListListener(listener)
    }

    fun removeOnPageUpdatedListener(listener: AsyncListDiffer.ListListener<LearningItemModel>) {
        asyncDiffer.removeListListener(listener)
    }

    class ItemHolder(
        view: View,
        val isTablet: Boolean,
        val timeHandler: ElberexTimeHandler,
        listener: (ItemHolder) -> Unit
    ) : RecyclerView.ViewHolder(view) {

        private val materialView: AbstractMaterialComponentView =
            view.findViewById(R.id.material_view)

        init {
            // Set once per holder; passing the holder lets the adapter look up the item at click
            // time.
            materialView.setOnClickListener { listener.invoke(this) }
            // Likes are hidden with a zero count for every row, and bind never changes that.
            materialView.showLikes(false, 0)
        }

        fun bind(item: LearningItemModel) {
            // The placeholder and every field below are set on each bind because holders are
            // reused for other items.
            materialView.setPlaceholderWide(R.drawable.ic_stub_wide_program_component)
            item.image?.let {
                materialView.setWideImage(Image(it.origin.url))
            } ?: materialView.setWideImage(null)
            // Points show only when max is positive. For value 3.7 and max 10, toInt gives 3,
            // which picks the plural form and fills the text together with 10.
            if (item.points != null && item.points.max > 0) {
                materialView.setInfoView(
                    View.VISIBLE, itemView.context.resources.getQuantityString(
                        R.plurals.common_point_number_fraction_text, item.points.value.toInt(),
                        item.points.value.toInt(), item.points.max
                    ), R.drawable.ic_rating_without_bg
                )
            } else {
                materialView.setInfoView(View.GONE, "", null)
            }
            if (item.review != null) {
                // A rating of exactly 0 shows the few-ratings text instead of "0.0". Other ratings
                // get one decimal, so 4.66 becomes "4.7", with the decimal separator of the
                // default locale.
                val rating =
                    if (item.review.rating == 0f) itemView.context.getString(R.string.common_review_few_ratings_text)
                    else String.format("%.1f", item.review.rating)
                materialView.setAverageMarkView(View.VISIBLE, rating, item.review.userHasFeedback)
            } else materialView.setAverageMarkView(View.GONE, "", false)
            materialView.setIsFavorite(true, item.isFavorite)

            materialView.setName(item.name)
            // Progress is scaled to a percentage of 100: 0.456 gives 45. Zero or less hides the
            // bar.
            if (item.progress.progress > 0) {
                materialView.setStateProgressBar(
                    View.VISIBLE, (item.progress.progress * 100).toInt(), 100
                )
            } else {
                materialView.setStateProgressBar(View.GONE)
            }
            // Only the content type "trajectory" gets the multiple-content look.
            materialView.setMultipleContent(item.contentType == "trajectory")
            // Badges keep this order: status, deadline, required. listOfNotNull drops a missing
            // deadline and the required badge for non-required items. For the status, isNew wins
            // over isChecked, and the raw status is used only when neither is set.
            val badgesToSet = listOfNotNull(
                Badge.Status (
                    if (item.status.isNew) StatusMaterial.NEW else if (item.status.isChecked) StatusMaterial.CHECKED else item.status.status,
                    true
                ),
                item.deadline?.let { deadline ->
                    Badge.Deadline (
                        deadline.status,
                        getStatusDate(
                            isTablet,
                            deadline.status,
                            deadline.time,
                            deadline.warning
                        )
                    )
                },
                if (item.isRequired) Badge.Required() else null
            )
            materialView.setBadges(badgesToSet)
        }

        /**
         * On tablets the badge is always the day and month of the deadline. On phones the text
         * depends on the deadline status, and any status without a case gives an empty string.
         */
        private fun getStatusDate(
            isTablet: Boolean,
            status: StatusMaterial,
            deadline: Int,
            warning: Int
        ): String {
            return if (isTablet) {
                timeHandler.getDayAndMonth(deadline.toLong())
            } else {
                when (status) {
                    StatusMaterial.ASSIGNED -> itemView.context.getString(
                        R.string.common_pass_by_date_text,
                        timeHandler.getDayAndMonth(deadline.toLong())
                    )
                    StatusMaterial.WARNING -> {
                        val remainDays =
                            timeHandler.countDays(deadline * 1000L - System.currentTimeMillis())
                        itemView.context.resources.getQuantityString(
                            R.plurals.common_d_days_text,
                            remainDays.toInt(),
                            remainDays
                        )
                    }
                    StatusMaterial.SUCCESS -> itemView.context.getString(
                        R.string.common_passed_in_the_deadline_lowercase_text
                    )
                    StatusMaterial.FAILURE -> itemView.context.getString(
                        R.string.common_not_passed_in_the_deadline_text
                    )
                    else -> ""
                }
            }
        }
    }
}
