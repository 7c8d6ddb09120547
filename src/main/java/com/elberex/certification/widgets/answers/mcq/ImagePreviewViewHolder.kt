/*
 * Shows one ImagePreview image. Tapping it reports the bound item to the listener, together with
 * whether the image has finished loading. If it has not loaded, the tap also starts loading it
 * again.
 */
package com.elberex.certification.widgets.answers.mcq

import android.view.View

import com.elberex.certification.R_2
import com.elberex.certification.data.answers.ImagePreview
import com.elberex.certification.data.answers.Item
import com.elberex.certification.widgets.answers.AnswersViewHolder
import com.elberex.certification.widgets.answers.SelectionListener
import com.elberex.core.view.ElberexImageProgressComponentView

internal class ImagePreviewViewHolder(
    view: View,
    listener: SelectionListener<Item>
) : AnswersViewHolder<Item>(view) {

    private val image: ElberexImageProgressComponentView = view.findViewById(R_2.id.preview_image)

    init {
        image.setOnClickListener {
            actualItem?.run {
                listener.onSelect(
                    this,
                    absoluteAdapterPosition,
                    image.isImageLoaded
                )
            }
            if (image.isImageLoaded.not()) {
                // The cast assumes the bound item is an ImagePreview; a tap on an unloaded image
                // restarts its load.
                image.setImage((actualItem as ImagePreview).image)
            }
        }
    }

    override fun update(item: Item) {
        if (item is ImagePreview) {
            image.setImage(item.image)
        }
    }
}
