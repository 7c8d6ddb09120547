/*
 * Shows the profile actions in a RecyclerView, one row per ProfileAction, and passes tapped
 * actions to the listener. setItems replaces the held list and sends change notifications.
 * onBindViewHolder hands each item to ActionHolder.bind, which chooses the icon, the title and an
 * optional description by action type. Each holder gets a click callback when it is created, and
 * that callback maps the holder's current adapter position back to an item.
 */
package com.elberex.profile.screens.profile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.elberex.profile.R_2

class ProfileActionsAdapter(
    val listener: (ProfileAction) -> Unit
) : RecyclerView.Adapter<ProfileActionsAdapter.ActionHolder>() {

    /**
     * Holds the adapter's own copy of the list, so a caller changing its list later does not
     * change the displayed rows.
     */
    private val items = mutableListOf<ProfileAction>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionHolder =
        ActionHolder(
            view = LayoutInflater.from(parent.context)
                .inflate(R_2.layout.item_user_profile_option, parent, false)
        ) { holder ->
            val position = holder.bindingAdapterPosition
            // The position is read at click time. A holder whose item was removed reports
            // NO_POSITION, and that tap is ignored.
            if (position != RecyclerView.NO_POSITION) {
                listener.invoke(items[position])
            }
        }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ActionHolder, position: Int) {
        holder.bind(items[position])
    }

    fun setItems(items: List<ProfileAction>) {
        val oldCount = this.items.size
        val newCount = items.size
        this.items.clear()
        this.items.addAll(items)
        // Rows in both lists are marked changed, and only the difference is inserted or removed.
        // For example, 3 old and 5 new items change positions 0 to 2 and insert 2 rows at index 3.
        // With 5 old and 3 new items, the same 3 rows change and 2 are removed from index 3. When
        // the sizes are equal, the removal branch runs with a count of zero.
        val changedCount = minOf(oldCount, newCount)
        notifyItemRangeChanged(0, changedCount)
        if (newCount - oldCount > 0) {
            notifyItemRangeInserted(changedCount, newCount - changedCount)
        } else {
            notifyItemRangeRemoved(changedCount, oldCount - changedCount)
        }
    }

    class ActionHolder(
        view: View,
        listener: (ActionHolder) -> Unit
    ) : RecyclerView.ViewHolder(view) {

        private val title = view.findViewById<TextView>(R_2.id.title)
        private val description = view.findViewById<TextView>(R_2.id.description)
        private val image = view.findViewById<ImageView>(R_2.id.image)

        /**
         * The holder passes itself, so the adapter can find its current position when the row is
         * tapped.
         */
        init {
            itemView.setOnClickListener { listener.invoke(this) }
        }

        fun bind(item: ProfileAction) {
            when (item) {
                is ProfileAction.Downloads -> {
                    image.setImageResource(R_2.drawable.ic_profile_download_bg_secondary)
                    title.setText(R_2.string.profile_downloads_hint_text)
                    // The description is hidden explicitly because a recycled holder may still
                    // show a Favorites count.
                    description.isVisible = false
                }
                is ProfileAction.Favorites -> {
                    image.setImageResource(R_2.drawable.ic_profile_favorites_bg_secondary)
                    title.setText(R_2.string.common_favorites_text)
                    // item.count is passed twice: once to choose the plural form and once as the
                    // format argument.
                    description.text = itemView.context.resources.getQuantityString(
                        R_2.plurals.common_d_materials_text,
                        item.count,
                        item.count
                    )
                    description.isVisible = true
                }
                is ProfileAction.Info -> {
                    image.setImageResource(R_2.drawable.ic_profile_info_bg_secondary)
                    title.setText(R_2.string.profile_about_you_text)
                    description.isVisible = false
                }
                is ProfileAction.Settings -> {
                    image.setImageResource(R_2.drawable.ic_profile_settings_bg_secondary)
                    title.setText(R_2.string.common_settings_button)
                    description.isVisible = false
                }
            }
        }
    }
}
