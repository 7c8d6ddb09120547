/*
 * Binds one material row: image, title, a description with a status, the favorite toggle, a new
 * badge and the download control, all read from the ComponentData's class-keyed data map. Click
 * handlers are attached once in init and read actualData when tapped, so they follow whatever data
 * the row was last bound with. refreshStateComponent rewrites the views on each bind. Row and
 * download taps go to the shared OnComponentClickListener, tagged with the companion's action
 * strings, while favorite taps go to OnFavoriteClick together with the row position.
 */
package com.elberex.info.screens.materials.holders

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.views.DownloadProgressView
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.gone
import com.elberex.core.string
import com.elberex.core.toSimpleMarkDown
import com.elberex.core.visible
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.DownloadStatusStringComponent
import com.elberex.core.data.DownloadableComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.IsFavoriteComponent
import com.elberex.core.data.IsFileComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.ProgressComponent
import com.elberex.core.data.ProgressDescriptionComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentExpandableHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.providers.CommonResourcesStringProvider
import com.elberex.core.services.haptics.HapticsService
import com.elberex.core.utils.FileSizeUtils
import com.elberex.info.R_2
import com.elberex.info.screens.materials.adapters.OnFavoriteClick

class MaterialComponentHolder(
    itemView: View,
    private val clickListener: OnComponentClickListener,
    private val favoriteListener: OnFavoriteClick
) : ComponentExpandableHolder(itemView) {

    private val image = itemView.findViewById<ElberexImageComponentView>(R_2.id.image)
    private val title = itemView.findViewById<TextView>(R_2.id.title)
    private val description: StatusTextView = itemView.findViewById(R_2.id.description)
    private val badgeIsNew: TextView = itemView.findViewById(R_2.id.is_new)
    private val favoriteIcon: AppCompatImageView = itemView.findViewById(R_2.id.favorite)
    private val downloadProgressView: DownloadProgressView = itemView.findViewById(R_2.id.download_progress)
    private val downloadView: View = itemView.findViewById(R_2.id.download_view)
    /**
     * Fetched from the application's assembly once per holder.
     */
    private val hapticsService: HapticsService =
        BaseApp.getApplication().assembly.getInstance(HapticsService::class.java)

    init {
        description.setStringProvider(CommonResourcesStringProvider(itemView.context))
        // Row taps and download taps are told apart only by the action string passed as the second
        // argument.
        itemView.setOnClickListener { clickListener.onComponentClick(actualData as ComponentData, ACTION_MATERIAL_CLICK) }
        favoriteIcon.setOnClickListener {
            // Haptic feedback fires before the callback. absoluteAdapterPosition can be
            // RecyclerView.NO_POSITION if the row is being removed when tapped.
            val actualData = this.actualData as? ComponentData ?: return@setOnClickListener
            hapticsService.trigger(itemView)
            favoriteListener.onFavoriteClick(actualData, absoluteAdapterPosition)
        }
        // Gives the control a defined NEED_DOWNLOAD state before the first bind.
        downloadProgressView.setState(DownloadProgressView.State.NEED_DOWNLOAD, size = 0L)
        downloadView.setOnClickListener { clickListener.onComponentClick(actualData as ComponentData, ACTION_DOWNLOAD_CLICK) }
    }

    /**
     * Image and title are set on every bind, even to null, because holders are recycled and would
     * otherwise keep showing the previous item's values.
     */
    override fun refreshStateComponent(actualData: ComponentData) {

        (actualData.data[ImageComponent::class.java] as? ImageComponent)?.image
            .also { image.setImage(it) }

        (actualData.data[TitleComponent::class.java] as? TitleComponent)?.also {
            title.text = it.title
        } ?: run { title.text = null }

        // A ProgressDescriptionComponent takes precedence over DescriptionComponent. If it is
        // present but its description is null, the view is hidden and the plain description is not
        // used.
        if (actualData.data[ProgressDescriptionComponent::class.java] is ProgressDescriptionComponent)
            description.visibility =
                (actualData.data[ProgressDescriptionComponent::class.java] as? ProgressDescriptionComponent)?.description?.let {
                    description.toSimpleMarkDown(it)
                    View.VISIBLE
                } ?: View.GONE
        else
            description.visibility =
                (actualData.data[DescriptionComponent::class.java] as? DescriptionComponent)?.description?.let {
                    description.toSimpleMarkDown(it)
                    View.VISIBLE
                } ?: View.GONE

        // This is reattached on each bind, so the closure captures this bind's data. It is sent
        // without an action string.
        description.setOnClickListener { clickListener.onComponentClick(actualData) }

        // Favorite and new states are flags: only the presence of the component counts, not its
        // contents.
        val favorite = actualData.data[IsFavoriteComponent::class.java] is IsFavoriteComponent
        favoriteIcon.isSelected = favorite

        badgeIsNew.text = string(R_2.string.common_is_new_status_flag_badge)
        badgeIsNew.visibility =
            if (actualData.data[IsNewComponent::class.java] is IsNewComponent) View.VISIBLE else View.GONE

        // The status string selects both the download control state and the description's status.
        // A null status, or any value not listed below, leaves both as the previous bind set them.
        val downloadStatus =
            (actualData.data[DownloadStatusStringComponent::class.java] as? DownloadStatusStringComponent)?.status
        val progressComponent =
            (actualData.data[ProgressComponent::class.java] as? ProgressComponent)

        (actualData.data[DownloadableComponent::class.java] as? DownloadableComponent)?.also {
            // The control and the status are used only for items with a DownloadableComponent.
            downloadView.visible()
            downloadStatus?.let {
                when (it) {
                    "error_network" -> {
                        downloadProgressView.setState(DownloadProgressView.State.ERROR)
                        description.setStatus(StatusMaterial.FAILURE)
                    }
                    "paused" -> {
                        // Progress is passed through as count and max, each defaulting to 0 when
                        // there is no ProgressComponent. For example, count 40 and max 200 become
                        // setState(PAUSED, 40, 200).
                        downloadProgressView.setState(
                            DownloadProgressView.State.PAUSED,
                            progressComponent?.count?.toInt() ?: 0,
                            progressComponent?.max?.toLong() ?: 0
                        )
                        description.setStatus(StatusMaterial.PASSED)
                    }
                    "need_update" -> {
                        downloadProgressView.setState(DownloadProgressView.State.UPDATE, 0)
                        description.setStatus(StatusMaterial.PASSED)
                        // Prepends the readable file size to the text set by the description
                        // branch above, so this must run after that branch. Without an
                        // IsFileComponent the size is taken as 0.
                        description.text = "${
                            FileSizeUtils.readableFileSize(
                                (actualData.data[IsFileComponent::class.java] as? IsFileComponent)?.size ?: 0L
                            )
                        }, ${description.text}"
                    }
                    "none" -> {
                        downloadProgressView.setState(DownloadProgressView.State.NEED_DOWNLOAD, size = 0L)
                        description.setStatus(StatusMaterial.NONE)
                    }
                    "download" -> {
                        // Downloaded rows are shown at progress 100 with size 0.
                        downloadProgressView.setState(DownloadProgressView.State.DOWNLOADED, 100, 0L)
                        description.setStatus(StatusMaterial.NONE)
                    }
                    "error_no_space" -> {
                        downloadProgressView.setState(DownloadProgressView.State.ERROR_NO_SPACE)
                        description.setStatus(StatusMaterial.FAILURE)
                    }
                    "in_queue" -> {
                        downloadProgressView.setState(DownloadProgressView.State.IN_QUEUE)
                        description.setStatus(StatusMaterial.NONE)
                    }
                    "downloading" -> {
                        // Uses the same progress mapping as the paused case.
                        downloadProgressView.setState(
                            DownloadProgressView.State.DOWNLOADING,
                            progressComponent?.count?.toInt() ?: 0,
                            progressComponent?.max?.toLong() ?: 0
                        )
                        description.setStatus(StatusMaterial.PASSED)
                    }
                }
            }
        } ?: run {
            // Hiding the control leaves downloadProgressView's state as the last bind set it.
            downloadView.gone()
        }
    }

    private fun trimLines(source: String): String {
        return source.replace("<p>", "")
            .replace("</p>", "<br>")
    }

    /**
     * Passed as the action argument of onComponentClick by the row click handler and the download
     * click handler.
     */
    companion object {
        const val ACTION_MATERIAL_CLICK = "material_click"
        const val ACTION_DOWNLOAD_CLICK = "download_click"
    }
}
