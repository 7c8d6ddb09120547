/*
 * Shows a fixed list of tags in a RecyclerView, one text row per tag with its name. The list is
 * given at construction, and the adapter has no method to replace it and no click handling.
 */
package com.elberex.learningprograms.screens.details_trajectory

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elberex.authorization.R_2
import com.elberex.learningprograms.data.models.LearningItemModel

class TagsAdapter(
    private val data: List<LearningItemModel.Tag>,
) : RecyclerView.Adapter<TagsAdapter.TagHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagHolder {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        return TagHolder(
                LayoutInflater.from(parent.context).inflate(R_2.layout.item_tag, parent, false),
        )
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: TagHolder, position: Int) {
        // Holders are reused, so bind overwrites any text left from a previous tag.
        holder.bind(data[position])
    }

    class TagHolder(view: View) : RecyclerView.ViewHolder(view) {

        val tagView: TextView = view.findViewById(R_2.id.tags_title)

        fun bind(tag: LearningItemModel.Tag) {
            tagView.text = tag.name
        }
    }
}
