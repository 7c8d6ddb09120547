/*
 * Shows deadline models as rows of a paged RecyclerView list and reports taps back to the caller.
 * The diff callback matches rows by id and compares their contents with the model's equals. Each
 * holder fills an image, a title and a type label picked by entity type. onCreateViewHolder gives
 * each holder a click handler that looks up the item at the holder's current position and passes
 * it to onItemClick.
 */
package com.elberex.profile.screens.payattention.deadline

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.elberex.core.paging.PagedAdapter
import com.elberex.core.providers.ContentIconProvider
import com.elberex.core.setImage
import com.elberex.profile.R_2
import com.elberex.profile.data.models.PayAttentionDeadlineModel

internal class PayAttentionDeadlineAdapter(
    private val onItemClick: (PayAttentionDeadlineModel) -> Unit
):PagedAdapter<Int, PayAttentionDeadlineModel, PayAttentionDeadlineAdapter.PayAttentionDeadlineHolder>(PayAttentionDeadlineDiffCallback()) {

    class PayAttentionDeadlineDiffCallback : DiffUtil.ItemCallback<PayAttentionDeadlineModel>() {
        override fun areItemsTheSame(
            oldItem: PayAttentionDeadlineModel,
            newItem: PayAttentionDeadlineModel
        ): Boolean {
            // Identity is the id alone, so a row whose other fields change but whose id stays the
            // same is updated in place rather than removed and inserted again.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(
            oldItem: PayAttentionDeadlineModel,
            newItem: PayAttentionDeadlineModel
        ): Boolean {
            // Any difference the model's equals detects makes the row rebind.
            return oldItem == newItem
        }
    }

    internal class PayAttentionDeadlineHolder(
        view: View,
        private val click: (PayAttentionDeadlineHolder) -> Unit
    ) : RecyclerView.ViewHolder(view) {
        /**
         * Each holder creates its own icon provider.
         */
        private val iconProvider = ContentIconProvider()
        private val image: ImageView = itemView.findViewById(R_2.id.image)
        private val name: TextView = itemView.findViewById(R_2.id.title)
        private val type: TextView = itemView.findViewById(R_2.id.description)

        init {
            // The listener is set once, when the holder is built. It passes the holder rather than
            // an item because the row a holder shows changes each time it is rebound.
            itemView.setOnClickListener {
                click(this)
            }
        }

        fun bind(item: PayAttentionDeadlineModel) {
            // The wide icon for the item's entity type is passed along with the item's own image.
            image.setImage(item.image, iconProvider.getIconWide(item.id.entityType))
            name.text = item.name
            // Only "trajectory" and "learning_programs" get their own label. Any other type, such
            // as an unknown string, gets the unavailable-material text, matching the screen's
            // click branch that shows a message instead of navigating.
            type.text = when (item.id.entityType) {
                "trajectory" -> itemView.context.getString(R_2.string.common_trajectories_default_text)
                "learning_programs" -> itemView.context.getString(R_2.string.myteam_learning_journey_title_text)
                else -> itemView.context.getString(R_2.string.common_material_unavailable_error_text)
            }
        }
    }

    override fun onBindViewHolder(holder: PayAttentionDeadlineHolder, position: Int) {
        val item = getItem(position)
        // A null item at this position binds nothing, so the holder keeps whatever it showed
        // before.
        item?.let { holder.bind(it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PayAttentionDeadlineHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R_2.layout.item_pay_attention_deadline, parent, false)
        return PayAttentionDeadlineHolder(view) {
            // The position is read when the click happens, so the tap goes to the row the holder
            // shows now. If the item there is null, onItemClick is not called.
            getItem(it.bindingAdapterPosition)?.let { item -> onItemClick(item) }
        }
    }
}
