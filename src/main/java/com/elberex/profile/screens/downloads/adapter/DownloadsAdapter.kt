/*
 * setItems flattens the grouped data into one list of rows, and two holder kinds draw those rows.
 * Every tap and swipe goes back through the single OnComponentClickListener, tagged with one of
 * DownloadsPresenter's action constants or with null. The adapter never removes rows by itself: a
 * delete only reaches the listener, and the list changes the next time setItems runs. Positions
 * written into the items while flattening match the rows list exactly, as long as no other code
 * changes rows.
 */
package com.elberex.profile.screens.downloads.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.views.DownloadProgressView
import com.elberex.core.data.AdapterPositionComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.DownloadStatusStringComponent
import com.elberex.core.data.IsFileComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.ProgressComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.utils.LearningProgramsDownloadStringProvider
import com.elberex.core.view.MaterialListItemComponentView
import com.elberex.core.view.adapters.OnDeleteItemHolder
import com.elberex.profile.R_2
import com.elberex.profile.screens.downloads.DownloadsPresenter

/**
 * The downloads list: each group (downloading, downloaded) as a header with its action (cancel
 * all / delete all), then its materials. A material row opens its details, its download's state
 * offers what the state allows; swiping it away deletes it. Each material keeps its row position
 * (AdapterPositionComponent) so the presenter can redraw one row as its download goes on.
 */
class DownloadsAdapter(
    private val onComponentClickListener: OnComponentClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), OnDeleteItemHolder {

    /**
     * One flattened entry: a group header or one of its materials. It keeps the source
     * ComponentData so that clicks hand that same object back.
     */
    private class Row(val data: ComponentData, val isGroup: Boolean)

    /**
     * Rebuilt from scratch on each setItems call and read by index in every adapter callback.
     */
    private val rows = mutableListOf<Row>()

    /**
     * Groups of 2 and 1 items give these rows: header(0), item(1), item(2), header(3), item(4). A
     * group with no ListComponent adds only its header row.
     */
    fun setItems(groups: List<ComponentData>) {
        rows.clear()
        groups.forEach { group ->
            rows += Row(group, true)
            (group.data[ListComponent::class.java] as? ListComponent)?.value.orEmpty().forEach { item ->
                val position = rows.size
                (item.data[AdapterPositionComponent::class.java] as? AdapterPositionComponent)?.position = position
                // An AdapterPositionComponent that already exists was updated in place just above.
                // Only items without one get a new component here, so each item holds a single
                // position component that matches its current row.
                if (item.data[AdapterPositionComponent::class.java] == null) item += AdapterPositionComponent(position)
                rows += Row(item, false)
            }
        }
        /**
         * The whole list is redrawn because the number of rows and their kinds can both change
         * between calls.
         */
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = rows.size

    /**
     * The view type comes only from Row.isGroup, so onCreateViewHolder and onBindViewHolder must
     * agree on these two constants.
     */
    override fun getItemViewType(position: Int): Int = if (rows[position].isGroup) TYPE_GROUP else TYPE_ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_GROUP) {
            GroupHolder(inflater.inflate(R_2.layout.item_downloads_group, parent, false))
        } else {
            ItemHolder(inflater.inflate(R_2.layout.item_downloads_material, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        // Any other holder type is left unbound.
        when (holder) {
            is GroupHolder -> holder.bind(row.data)
            is ItemHolder -> holder.bind(row.data)
        }
    }

    /** A swiped material is deleted; a group header cannot be swiped away. */
    override fun onDeleteItem(position: Int) {
        // A stale position outside rows is ignored.
        val row = rows.getOrNull(position) ?: return
        if (row.isGroup) {
            // Redrawing the header brings the swiped view back into place while rows stays
            // unchanged.
            notifyItemChanged(position)
        } else {
            // Deleting is left to the listener. This row stays in rows until setItems is called
            // with new data.
            onComponentClickListener.onComponentClick(row.data, DownloadsPresenter.actionDeleteItem)
        }
    }

    private inner class GroupHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val title = view.findViewById<TextView>(R_2.id.title)
        private val action = view.findViewById<TextView>(R_2.id.action)

        fun bind(group: ComponentData) {
            title.text = (group.data[TitleComponent::class.java] as? TitleComponent)?.title
            action.text = (group.data[DescriptionComponent::class.java] as? DescriptionComponent)?.description
            // The handler is set again on every bind because holders are reused across groups.
            action.setOnClickListener {
                onComponentClickListener.onComponentClick(
                    group,
                    if (isDownloadedGroup(group)) DownloadsPresenter.ActionDeleteAll else DownloadsPresenter.ActionCancelAll
                )
            }
        }

        /**
         * Only the type "download" counts as the downloaded group, which gets delete-all. Any
         * other type, or no type, leads to cancel-all.
         */
        private fun isDownloadedGroup(group: ComponentData) =
            (group.data[com.elberex.core.data.TypeStringComponent::class.java] as? com.elberex.core.data.TypeStringComponent)?.type == "download"
    }

    private inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val materialView = view.findViewById<MaterialListItemComponentView>(R_2.id.material_view)
        /**
         * The string provider is set once per holder, not on every bind.
         */
        private val downloadProgress = view.findViewById<DownloadProgressView>(R_2.id.download_progress).apply {
            setStringProvider(LearningProgramsDownloadStringProvider(view.context))
        }

        fun bind(item: ComponentData) {
            materialView.setMaterial(item)
            // Its status line: the interactor's text for the download (its size, its progress, a problem);
            // without one, the percentage only while it downloads.
            val info = materialView.findViewById<TextView>(R_2.id.info)
            val description = (item.data[DescriptionComponent::class.java] as? DescriptionComponent)?.description
            if (description != null) {
                info.text = description
                info.visibility = View.VISIBLE
            } else if ((item.data[DownloadStatusStringComponent::class.java] as? DownloadStatusStringComponent)?.status != "downloading") {
                info.visibility = View.GONE
            }
            itemView.setOnClickListener {
                onComponentClickListener.onComponentClick(item, DownloadsPresenter.actionGoToDetails)
            }
            // Its download's state, size and progress; a tap offers what the state allows (pause, resume, delete, ...).
            val status = (item.data[DownloadStatusStringComponent::class.java] as? DownloadStatusStringComponent)?.status
            // A status missing from states, or a null status, passes a null state. Missing
            // progress gives 0 and missing size gives 0L, so an item with only a "paused" status
            // shows PAUSED at 0 with size 0.
            downloadProgress.setState(states[status], (item.data[ProgressComponent::class.java] as? ProgressComponent)?.count?.toInt() ?: 0,
                (item.data[IsFileComponent::class.java] as? IsFileComponent)?.size ?: 0L)
            // A null action tells the listener that this tap came from the download control and
            // not from the row.
            downloadProgress.setOnClickListener { onComponentClickListener.onComponentClick(item, null) }
        }
    }

    private companion object {
        const val TYPE_GROUP = 0
        const val TYPE_ITEM = 1
        /**
         * The strings are the server's download statuses. "download" maps to DOWNLOADED and is the
         * same string isDownloadedGroup checks.
         */
        val states = mapOf(
            "in_queue" to DownloadProgressView.State.IN_QUEUE, "downloading" to DownloadProgressView.State.DOWNLOADING,
            "paused" to DownloadProgressView.State.PAUSED, "need_update" to DownloadProgressView.State.UPDATE,
            "download" to DownloadProgressView.State.DOWNLOADED, "error_no_space" to DownloadProgressView.State.ERROR_NO_SPACE,
            "error_network" to DownloadProgressView.State.ERROR
        )
    }
}
