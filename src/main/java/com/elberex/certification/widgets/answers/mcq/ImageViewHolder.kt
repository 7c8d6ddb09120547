/*
 * Shows an image answer option with a selection toggle. The holder listens to its own image loads:
 * onStart hides the select controls and zoom icon, and onSuccess shows them again. Tapping the
 * image reports the answer's ImagePreview and retries a failed load. Tapping select flips the
 * answer's selection and reports the new state. update copies the state that applyViewState sets
 * on select onto the image and selectImage views.
 */
package com.elberex.certification.widgets.answers.mcq

import android.graphics.drawable.Drawable
import android.view.View

import androidx.core.view.isVisible

import com.elberex.certification.R_2
import com.elberex.certification.data.answers.ImageAnswer
import com.elberex.certification.data.answers.ImagePreview
import com.elberex.certification.data.answers.Item
import com.elberex.certification.widgets.answers.AnswersViewHolder
import com.elberex.certification.widgets.answers.SelectionListener
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.core.view.ElberexImageProgressComponentView

internal class ImageViewHolder(
    view: View,
    listener: SelectionListener<Item>,
    private val isQuestionCorrect: Boolean
) : AnswersViewHolder<Item>(view), ElberexImageComponentView.GlideListener {

    private val image = view.findViewById<ElberexImageProgressComponentView>(R_2.id.image)
    private val select = view.findViewById<View>(R_2.id.select)
    private val selectImage = view.findViewById<View>(R_2.id.select_image)
    private val zoomIcon = view.findViewById<View>(R_2.id.btn_lupa)

    init {
        image.addListener(this)
        image.setOnClickListener {
            if (actualItem is ImageAnswer) {
                val imagePreview: ImagePreview = (actualItem as ImageAnswer).imagePreview
                listener.onSelect(
                    imagePreview,
                    absoluteAdapterPosition,
                    image.isImageLoaded
                )
                if (image.isImageLoaded.not()) {
                    image.setImage(imagePreview.image)
                }
            }
        }
        select.setOnClickListener {
            actualItem?.run {
                (this as ImageAnswer).isSelected = this@ImageViewHolder.isSelected.not()
                listener.onSelect(this, absoluteAdapterPosition, this@ImageViewHolder.isSelected.not())
            }
        }
    }


    override fun update(item: Item) {
        if (item is ImageAnswer) {
            item.isSelected = isSelected
            image.setImage(item.imagePreview.image)
            select.applyViewState(isQuestionCorrect)

            // Selection, activation and enabled state are read from select after applyViewState,
            // so the image and selectImage follow it.
            image.isSelected = select.isSelected

            // An unselected option is dimmed to 0.6 alpha.
            selectImage.alpha = if (select.isSelected) 1.0f else 0.6f
            selectImage.isSelected = select.isSelected
            selectImage.isActivated = select.isActivated
            selectImage.isEnabled = select.isEnabled
        }
    }

    override fun onStart() {
        select.isVisible = false
        selectImage.isVisible = false
        zoomIcon.isVisible = false
    }

    override fun onSuccess(result: Drawable) {
        select.isVisible = true
        selectImage.isVisible = true
        zoomIcon.isVisible = true
    }

    /**
     * Nothing is restored here, so controls hidden by onStart stay hidden after a failed load.
     */
    override fun onError(placeholder: Drawable?) {
    }
}
