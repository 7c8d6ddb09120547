/*
 * Binds one ComponentData item to a category row: title, description with a status style, image,
 * "new" badge, and either a download control or an arrow. Views are looked up once at
 * construction. Both click handlers read actualData when the click happens, so they report
 * whatever data was last bound. A tap on the row sends the "argument_item_click" argument, while a
 * tap on the download control sends none. refreshState sets the fields from whichever components
 * the data carries.
 */
package com.elberex.info.screens.main.holders

import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.views.DownloadProgressView
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.gone
import com.elberex.core.string
import com.elberex.core.visible
import com.elberex.core.data.ApiFileComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.DownloadStatusStringComponent
import com.elberex.core.data.DownloadableComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.ImageErrorResourceComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.IsNewCountComponent
import com.elberex.core.data.ProgressComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.providers.CommonResourcesStringProvider
import com.elberex.info.R_2

class CategoryHolder(
    itemView: View,
    clickListener: OnComponentClickListener
) :
    ComponentHolder(itemView) {

    private val image = itemView.findViewById<ElberexImageComponentView>(R_2.id.image)
    private val title = itemView.findViewById<TextView>(R_2.id.title)
    private val description = itemView.findViewById<StatusTextView>(R_2.id.description)
    private val badge = itemView.findViewById<TextView>(R_2.id.is_new)
    private val downloadProgressView = itemView.findViewById<DownloadProgressView>(R_2.id.download_progress)
    private val downloadView = itemView.findViewById<View>(R_2.id.download_view)
    private val arrow = itemView.findViewById<View>(R_2.id.arrow)

    init {
        // The provider is set before refreshState assigns any text or status to the description
        // view.
        description.setStringProvider(CommonResourcesStringProvider(itemView.context))
        itemView.setOnClickListener {
            clickListener.onComponentClick(actualData, "argument_item_click")
        }
        // This is the starting state of the progress view until a bound status replaces it.
        downloadProgressView.setState(DownloadProgressView.State.NEED_DOWNLOAD)
        downloadView.setOnClickListener {
            clickListener.onComponentClick(actualData)
        }
    }

    /**
     * A null argument leaves the row exactly as it was last bound.
     */
    override fun refreshState(actualData: ComponentData?) {
        actualData?.also {
            val titleState = it.getOrNull<TitleComponent>()
            title.text = titleState?.title
            val descriptionState = it.getOrNull<DescriptionComponent>()
            description.text = descriptionState?.description
            // Each bind resets the status to ASSIGNED. Some download states below then switch it
            // to PASSED or FAILURE.
            description.setStatus(StatusMaterial.ASSIGNED)
            val imageState = it.getOrNull<ImageComponent>()
            // Without an image, fall back to the error drawable
            imageState?.image?.also { image ->
                this.image.setImage(image)
            } ?: it.getOrNull<ImageErrorResourceComponent>()?.also { image ->
                this.image.setImage(image.errorDescResource)
            }
            // A missing count component counts as 0.
            val isNewCountState = it.getOrNull<IsNewCountComponent>()?.count ?: 0
            // Branch order sets the priority. A count of 150 shows the 99 string even when the
            // IsNew flag is present. A count of 5 with the flag shows the flag string. A count of
            // 5 without the flag shows "5". A count of 0 without the flag gives null.
            badge.text = when {
                isNewCountState > 99 -> string(R_2.string.common_is_new_99)
                it.getOrNull<IsNewComponent>() != null -> string(R_2.string.common_is_new_status_flag_badge)
                isNewCountState > 0 -> isNewCountState.toString()
                else -> null
            }
            // A null text assignment leaves the TextView with empty text, so a missing badge,
            // title or description hides its view.
            badge.isVisible = badge.text.isNotEmpty()
            title.isVisible = title.text.isNotEmpty()
            description.isVisible = description.text.isNotEmpty()

            val downloadableStatus = it.getOrNull<DownloadStatusStringComponent>()?.status
            // Progress defaults to 0f and is later cut to an Int, so 42.9 becomes 42.
            val downloadableProgress = it.getOrNull<ProgressComponent>()?.count ?: 0f
            // The download control appears only when both the API-file and downloadable components
            // are present. Otherwise the arrow is shown.
            if (it.getOrNull<ApiFileComponent>() != null && it.getOrNull<DownloadableComponent>() != null) {
                downloadView.visible()
                arrow.gone()
                // A null or unlisted status matches no branch. The progress view then keeps its
                // previous state, and the description stays ASSIGNED.
                when (downloadableStatus) {
                    "none" -> downloadProgressView.setState(DownloadProgressView.State.NEED_DOWNLOAD)
                    "need_update" -> {
                        downloadProgressView.setState(DownloadProgressView.State.UPDATE)
                        description.setStatus(StatusMaterial.PASSED)
                    }
                    "downloading" -> {
                        // The progress value is passed as a whole number and the third argument is
                        // always 0.
                        downloadProgressView.setState(
                            DownloadProgressView.State.DOWNLOADING,
                            downloadableProgress.toInt(),
                            0
                        )
                        description.setStatus(StatusMaterial.PASSED)
                    }
                    "paused" -> {
                        downloadProgressView.setState(
                            DownloadProgressView.State.PAUSED,
                            downloadableProgress.toInt(),
                            0
                        )
                        description.setStatus(StatusMaterial.PASSED)
                    }
                    "in_queue" -> {
                        downloadProgressView.setState(DownloadProgressView.State.IN_QUEUE)
                    }
                    "error_network" -> {
                        downloadProgressView.setState(DownloadProgressView.State.ERROR)
                        description.setStatus(StatusMaterial.FAILURE)
                    }
                    "error_no_space" -> {
                        downloadProgressView.setState(DownloadProgressView.State.ERROR_NO_SPACE)
                        description.setStatus(StatusMaterial.FAILURE)
                    }
                    "download" -> {
                        // The "download" status shows the control as downloaded with progress
                        // fixed at 100, whatever the progress component holds.
                        downloadProgressView.setState(DownloadProgressView.State.DOWNLOADED, 100, 0)
                    }
                }
            } else {
                // This path leaves the progress view's state and the description status as they
                // were set above.
                downloadView.gone()
                arrow.visible()
            }
        }
    }
}
