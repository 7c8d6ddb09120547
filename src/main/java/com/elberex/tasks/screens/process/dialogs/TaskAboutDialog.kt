/*
 * Shows a bottom sheet with a task's description rendered as markdown and an optional image. The
 * image area is hidden when image is null; tapping the image passes it to onImageClick and hides
 * the sheet. The toolbar's navigation button and the callback given to toMarkDown also hide the
 * sheet.
 */
package com.elberex.tasks.screens.process.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import com.elberex.common_api.data.model.ImageModel
import com.elberex.common_utils.notification.Dialog
import com.elberex.core.dialogs.BaseBottomSheetDialog
import com.elberex.core.setImage
import com.elberex.core.toMarkDown
import com.elberex.tasks.R_2

class TaskAboutDialog(
        private val description: String,
        private val image: ImageModel?,
        private val onImageClick: (image: ImageModel) -> Unit,
) : Dialog() {

    override fun create(context: Context): android.app.Dialog {
        val properties = LayoutInflater.from(context)
                .inflate(R_2.layout.dialog_task_details_about, null) as ViewGroup
        val toolbar = properties.findViewById<Toolbar>(R_2.id.toolbar)
        val descriptionView = properties.findViewById<TextView>(R_2.id.description)
        val imageView = properties.findViewById<ImageView>(R_2.id.image)
        val imageContainer = properties.findViewById<View>(R_2.id.image_layout)
        // A null image hides the whole container, so the image click listener below has nothing
        // visible to tap.
        image?.let {
            imageView.setImage(it)
            imageContainer.isVisible = true
        } ?: kotlin.run {
            imageContainer.isVisible = false
        }
        return BaseBottomSheetDialog.Builder(context)
                .view(properties)
                .closable(true)
                .dialog {
                    // hide() only makes the window invisible without dismissing it, so dismiss
                    // listeners are not triggered.
                    toolbar.setNavigationOnClickListener { this@dialog.hide() }
                    descriptionView.toMarkDown(description) { this@dialog.hide() }
                    imageView.setOnClickListener {
                        image?.let { onImageClick(it) }
                        this@dialog.hide()
                    }
                }
                .build()
    }
}
