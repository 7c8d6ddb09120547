/*
 * Shows a fixed list of tags, each a name with a StatusMaterial, as status-styled text views. The
 * list is given at construction, and each TagHolder binds one Tag's text and status.
 */
package com.elberex.events.screens.details.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.views.StatusTextView
import com.elberex.events.R_2

class EventTagsAdapter(
    private val data: List<Tag>
) : RecyclerView.Adapter<EventTagsAdapter.TagHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagHolder {
        return TagHolder(
            view = LayoutInflater.from(parent.context)
                .inflate(R_2.layout.status_tag, parent, false)
        )
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: TagHolder, position: Int) {
        holder.bind(data[position])
    }

    class Tag(
        val name: String,
        val status: StatusMaterial
    )

    class TagHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Resolved once when the holder is created and reused for every bind.
         */
        val tagView: StatusTextView = view.findViewById(R_2.id.status_text)

        /**
         * Both the text and the status are set on every bind, so a recycled view fully takes on
         * the new tag.
         */
        fun bind(tag: Tag) {
            tagView.text = tag.name
            tagView.setStatus(tag.status)
        }

    }

}
