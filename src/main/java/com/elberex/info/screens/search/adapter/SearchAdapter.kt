/*
 * Binds paged search results to list rows and reports row clicks through one callback. Each
 * InfoViewHolder turns its three click targets into an Action, and the adapter resolves the
 * holder's position to an item before forwarding adapter, action, item and position to
 * onItemClickListener. A full bind fills text, image and favorite state, then applies the item's
 * own download status. updateDownloadStatus finds an item by id and rebinds only its download view
 * through a DownloadPayload, whose status strings must match those the holder switches on.
 */
package com.elberex.info.screens.search.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.elberex.commonresources.views.DownloadProgressView
import com.elberex.core.gone
import com.elberex.core.paging.PagedAdapter
import com.elberex.core.view.image.ElberexImageView
import com.elberex.core.visible
import com.elberex.info.R_2
import com.elberex.info.data.models.InfoSearchModel
import com.elberex.info.screens.search.SearchViewModel

/**
 * The listener receives the adapter itself, so a click handler can call back into it, for example
 * to push a download update.
 */
internal class SearchAdapter(
    val onItemClickListener: (
        adapter: SearchAdapter,
        action: InfoViewHolder.Action,
        item: InfoSearchModel,
        position: Int
    ) -> Unit
) : PagedAdapter<Int, InfoSearchModel, SearchAdapter.InfoViewHolder>(
    SearchDiffCallback()
) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InfoViewHolder {
        return InfoViewHolder(
            LayoutInflater.from(parent.context).inflate(R_2.layout.item_info_search, parent, false)
        ) { holder, action ->
            val position = holder.bindingAdapterPosition
            // The position is read at click time, not when the holder is created, because recycled
            // holders are rebound to other items; when getItem returns null, no callback is made.
            getItem(position)?.let { item ->
                onItemClickListener(this, action, item, position)
            }
        }
    }

    override fun onBindViewHolder(holder: InfoViewHolder, position: Int) {
        // Rows whose item is null are left as they are; otherwise the download view is set from
        // the item's own status, progress and size.
        getItem(position)?.let { item ->
            holder.onBind(item)
            holder.updateDownloadStatus(
                item.downloadStatus,
                item.downloadProgress,
                item.downloadSize
            )
        }
    }

    fun updateDownloadStatus(item: SearchViewModel.DownloadModel) {
        // When no item has this id, indexOfFirst gives -1 and the update is dropped.
        val position = getItems().indexOfFirst { it.id == item.id }
        if (position == -1) return
        // The payload lets the row refresh only its download view: Downloading with progress 40
        // becomes DownloadPayload("downloading", 40, size), while states without progress carry
        // nulls that the payload bind turns into 0.
        notifyItemChanged(
            position,
            when (item) {
                is SearchViewModel.DownloadModel.Deleted -> {
                    DownloadPayload("deleted")
                }
                is SearchViewModel.DownloadModel.Downloaded -> {
                    DownloadPayload("download")
                }
                is SearchViewModel.DownloadModel.Downloading -> {
                    DownloadPayload("downloading", item.progress, item.size)
                }
                is SearchViewModel.DownloadModel.ErrorNetwork -> {
                    DownloadPayload("error_network")
                }
                is SearchViewModel.DownloadModel.ErrorSpace -> {
                    DownloadPayload("error_no_space")
                }
                is SearchViewModel.DownloadModel.Paused -> {
                    DownloadPayload("paused", item.progress, item.size)
                }
                is SearchViewModel.DownloadModel.Queue -> {
                    DownloadPayload("in_queue")
                }
                is SearchViewModel.DownloadModel.Update -> {
                    DownloadPayload("need_update")
                }
            }
        )
    }

    override fun onBindViewHolder(holder: InfoViewHolder, position: Int, payloads: MutableList<Any>) {
        // A full bind runs when there is no payload or any payload is not a DownloadPayload. When
        // every payload is one, title, image and favorite stay untouched. Mixed lists get the full
        // bind first, then each download payload in order, so the last one decides the state.
        if (payloads.isEmpty() || payloads.any { it !is DownloadPayload }) {
            super.onBindViewHolder(holder, position, payloads)
        }
        payloads.forEach { payload ->
            if (payload is DownloadPayload) {
                holder.updateDownloadStatus(
                    payload.status,
                    payload.progress ?: 0,
                    payload.size ?: 0L
                )
            }
        }
    }

    class SearchDiffCallback : DiffUtil.ItemCallback<InfoSearchModel>() {
        /**
         * Rows are matched by id, so an item whose other fields change keeps its row and is
         * rebound; areContentsTheSame relies on InfoSearchModel's equals.
         */
        override fun areItemsTheSame(oldItem: InfoSearchModel, newItem: InfoSearchModel): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(
            oldItem: InfoSearchModel,
            newItem: InfoSearchModel
        ): Boolean {
            return oldItem == newItem
        }
    }

    /**
     * Progress and size stay null for states with no progress to show.
     */
    class DownloadPayload(
        val status: String,
        val progress: Int? = null,
        val size: Long? = null
    )

    class InfoViewHolder(
        view: View,
        onClickListener: (InfoViewHolder, Action) -> Unit
    ) : RecyclerView.ViewHolder(view) {

        private val image = view.findViewById<ElberexImageView>(R_2.id.image)
        private val title = view.findViewById<TextView>(R_2.id.title)
        private val description = view.findViewById<TextView>(R_2.id.description)
        private val favoriteBtn = view.findViewById<AppCompatImageView>(R_2.id.favorite)
        private val downloadProgress = view.findViewById<DownloadProgressView>(R_2.id.download_progress)

        fun onBind(item: InfoSearchModel) {
            title.text = item.title
            description.text = item.description
            image.setImage(item.image)
            favoriteBtn.isSelected = item.isFavorite
            // Only items with an attachment show the download control; its state is set separately
            // through updateDownloadStatus.
            if (item.attachment != null) {
                downloadProgress.visible()
            } else {
                downloadProgress.gone()
            }
        }

        fun updateDownloadStatus(status: String, progress: Int, size: Long) {
            // Strings not listed here leave the control in its previous state. The adapter's
            // payloads never carry "none"; it can arrive through an item's own downloadStatus.
            when (status) {
                "none",
                "deleted" -> {
                    downloadProgress.setState(
                        DownloadProgressView.State.NEED_DOWNLOAD,
                        size = 0L
                    )
                }
                "error_network" -> {
                    downloadProgress.setState(DownloadProgressView.State.ERROR)
                }
                "error_no_space" -> {
                    downloadProgress.setState(DownloadProgressView.State.ERROR_NO_SPACE)
                }
                "download" -> {
                    downloadProgress.setState(DownloadProgressView.State.DOWNLOADED, 100, 0L)
                }
                "paused" -> {
                    downloadProgress.setState(DownloadProgressView.State.PAUSED, progress, size)
                }
                "in_queue" -> {
                    downloadProgress.setState(DownloadProgressView.State.IN_QUEUE)
                }
                "need_update" -> {
                    downloadProgress.setState(DownloadProgressView.State.UPDATE, 0)
                }
                "downloading" -> {
                    downloadProgress.setState(
                        DownloadProgressView.State.DOWNLOADING,
                        progress,
                        size
                    )
                }
            }

        }

        /**
         * Actions carry no data and are created fresh on each click, so receivers tell them apart
         * by type.
         */
        sealed class Action {
            class OnItemClick : Action()
            class OnFavoriteClick : Action()
            class OnDownloadClick : Action()
        }

        /**
         * Kotlin runs property initializers and init blocks in textual order, so this block must
         * stay below the findViewById fields or favoriteBtn and downloadProgress would still be
         * null here.
         */
        init {
            view.setOnClickListener { onClickListener(this, Action.OnItemClick()) }
            favoriteBtn.setOnClickListener { onClickListener(this, Action.OnFavoriteClick()) }
            downloadProgress.setOnClickListener { onClickListener(this, Action.OnDownloadClick()) }
        }
    }
}
