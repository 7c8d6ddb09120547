/*
 * Binds paged search results to rows showing an image, name, optional highlighted snippet and a
 * localized label for the entity type. Paging and item lookup come from PagedAdapter, and
 * SearchItemDiffCallback compares items. Each holder looks up its views and works out the snippet
 * colour once, then reuses them on every bind. Clicks go through a callback the holder installs
 * once. The adapter resolves that callback to the current item by position and passes it to
 * onItemClick.
 */
package com.elberex.profile.screens.search.page

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.elberex.core.data.EntityType
import com.elberex.core.makeSnippedHighlight
import com.elberex.core.paging.PagedAdapter
import com.elberex.core.providers.MaterialIcon
import com.elberex.core.setImage
import com.elberex.profile.R_2
import com.elberex.profile.data.models.SearchItemModel

class SearchItemsPagedAdapter(
        private val onItemClick: (SearchItemModel) -> Unit
) : PagedAdapter<Int, SearchItemModel, SearchItemsPagedAdapter.ItemViewHolder>(SearchItemDiffCallback()) {

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // A null item leaves the holder bound to whatever it showed before.
        getItem(position)?.also { holder.bind(it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(LayoutInflater.from(parent.context).inflate(R_2.layout.item_search_entity, parent, false)) {
            // The item is looked up at click time from bindingAdapterPosition rather than captured
            // at bind, so the click still follows the right row after the list shifts.
            getItem(it.bindingAdapterPosition)?.let(onItemClick)
        }
    }

    class ItemViewHolder(view: View, private val onClick: (ItemViewHolder) -> Unit) : RecyclerView.ViewHolder(view) {
        private val image: ImageView = view.findViewById(R_2.id.image)
        private val title: TextView = view.findViewById(R_2.id.title)
        private val description: TextView = view.findViewById(R_2.id.description)
        private val entityType: TextView = view.findViewById(R_2.id.type)

        /**
         * Mixes 20% warning into 80% surface for each channel; for example, a channel of 255 in
         * surface and 0 in warning gives 255 × 0.8 + 0 × 0.2 = 204. It is computed once per holder
         * from the holder's own context.
         */
        private val snippedColor = ColorUtils.blendARGB(
                ContextCompat.getColor(itemView.context, R_2.color.surface),
                ContextCompat.getColor(itemView.context, R_2.color.warning),
                0.2f
        )

        init {
            // The listener is set once here, not in bind, so recycled holders never stack
            // listeners.
            itemView.setOnClickListener { onClick(this) }
        }

        fun bind(item: SearchItemModel) {
            // MaterialIcon.wide(item.entityType) is passed as the fallback drawable for when
            // item.image gives nothing to show.
            image.setImage(item.image, MaterialIcon.wide(item.entityType))
            title.text = item.name
            val snippet = item.description
            // Both branches set visibility because holders are recycled: a row without a snippet
            // must hide a description left visible by an earlier bind.
            if (!snippet.isNullOrEmpty()) {
                description.text = makeSnippedHighlight(snippet, snippedColor)
                description.isVisible = true
            } else {
                description.isGone = true
            }
            // Types without a label get an empty string, so this view stays visible but blank
            // instead of being hidden.
            entityType.text = getContentTypeName(itemView.context,item.entityType)

        }

        /**
         * The when is an expression without an else branch, so adding an EntityType constant
         * breaks compilation until it is mapped here. Several document-like types share the same
         * document label, and the listed non-material types map to null, which orEmpty turns into
         * an empty string.
         */
        private fun getContentTypeName(context: Context, entityType: EntityType) = when(entityType) {
            EntityType.LearningTrack -> context.getString(R_2.string.common_trajectories_default_text)
            EntityType.LearningProgram -> context.getString(R_2.string.common_journey_text)
            EntityType.Video -> context.getString(R_2.string.common_video_text)
            EntityType.Document -> context.getString(R_2.string.lj_document_document_type_label_text)
            EntityType.LongRead ->  context.getString(R_2.string.common_longread_title)
            EntityType.Test -> context.getString(R_2.string.common_test_text)
            EntityType.Link -> context.getString(R_2.string.common_link_material_title_text)
            EntityType.Pdf -> context.getString(R_2.string.learn_course_pdf_document_text)
            EntityType.Scorm -> context.getString(R_2.string.lj_digital_course_short_text)
            EntityType.Html -> context.getString(R_2.string.lj_interactive_presentation_text)
            EntityType.Info -> context.getString(R_2.string.lj_document_document_type_label_text)
            EntityType.InfoMaterial ->  context.getString(R_2.string.lj_document_document_type_label_text)
            EntityType.Certificate -> context.getString(R_2.string.common_certificate_text)
            EntityType.Table -> context.getString(R_2.string.lj_document_table_type_label_text)
            EntityType.Presentation -> context.getString(R_2.string.lj_document_presentation_type_label_text)
            EntityType.Image -> context.getString(R_2.string.lj_document_image_type_label_text)
            EntityType.File ->context.getString(R_2.string.lj_document_file_type_label_text)
            EntityType.Unsupported -> context.getString(R_2.string.common_material_text)
            EntityType.Event, EntityType.Team, EntityType.Discover,
            EntityType.Competency, EntityType.Gift, EntityType.Interview,
            EntityType.Reward, EntityType.Message,
            EntityType.FeedMessage, EntityType.Task -> null

        }.orEmpty()

    }
}
