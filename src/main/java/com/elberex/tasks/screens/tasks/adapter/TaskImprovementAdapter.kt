/*
 * Shows at most one card with the number of tasks needing improvement. setCheckingCount stores the
 * count and redraws. The list then has one row when the count is positive and none otherwise.
 * Tapping the card calls the constructor's no-argument callback.
 */
package com.elberex.tasks.screens.tasks.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.gone
import com.elberex.core.visible
import com.elberex.tasks.R_2

class TaskImprovementAdapter(private val onClickListener: () -> Unit) :
    RecyclerView.Adapter<TaskImprovementAdapter.RevisionHolder>() {

    /**
     * This is the latest value from setCheckingCount. It decides both the row count and the card
     * text.
     */
    private var count = 0

    init {
        // The single row always reports id 1, so RecyclerView treats it as the same item across
        // full refreshes.
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RevisionHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R_2.layout.item_widget_revision_card, parent, false)
        // This adapts the holder-taking callback to the adapter's no-argument listener.
        return RevisionHolder(view, { onClickListener.invoke() })
    }

    override fun onBindViewHolder(holder: RevisionHolder, position: Int) {
        holder.bind(count)
    }

    override fun getItemCount(): Int {
        // Zero or negative counts hide the card entirely. Any positive count shows exactly one
        // card.
        return if (count > 0) {
            1
        } else {
            0
        }
    }

    fun setCheckingCount(count: Int) {
        this.count = count
        // Any change redraws the whole list, whose size is 0 or 1.
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long {
        return 1L
    }

    class RevisionHolder(
        view: View,
        clickListener: (RevisionHolder) -> Unit
    ) : RecyclerView.ViewHolder(view) {
        private val description = itemView.findViewById<StatusTextView>(R_2.id.description)
        private val title = itemView.findViewById<TextView>(R_2.id.title)

        init {
            itemView.setOnClickListener {
                clickListener.invoke(this)
            }
        }

        fun bind(count: Int) {
            title.text = itemView.context.getString(R_2.string.common_needs_improvement_status_text)
            val resources = itemView.context.resources
            // With count 3, the description gets NEW status and the plural text for 3. Since a row
            // is only shown for positive counts, the else branch handles a holder bound with no
            // tasks.
            if (count > 0) {
                description.setStatus(StatusMaterial.NEW)
                description.text = resources.getQuantityString(
                    R_2.plurals.myteam_widget_require_verification_task_quantity_text,
                    count,
                    count
                )
                description.visible()
            } else {
                description.text = ""
                description.gone()
            }
        }
    }
}
