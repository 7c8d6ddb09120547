/*
 * Builds a bottom sheet that shows an answer's optional markdown text and optional image, and
 * shows each view only when its value is non-null. The layout is inflated and its views are shown
 * or hidden first. The toolbar's back action and the text rendering are wired inside the builder's
 * dialog block, where the sheet being built is reachable as this.
 */
package com.elberex.certification.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible

import com.elberex.certification.R_2
import com.elberex.common_api.data.model.ImageModel
import com.elberex.common_utils.notification.Dialog
import com.elberex.core.setImage
import com.elberex.core.toMarkDown
import com.elberex.core.dialogs.BaseBottomSheetDialog
import android.view.ViewGroup

class AnswerDetailsDialog(
    val text: String?,
    val image: ImageModel?
) : Dialog() {

    override fun create(context: Context): android.app.Dialog {
        // Inflated with a null parent, so the root's layout params are not applied by the
        // inflater; the root is handed to the builder through view().
        val layout = LayoutInflater.from(context).inflate(R_2.layout.dialog_answer_details, null)
            as ViewGroup
        val toolbar = layout.findViewById<Toolbar>(R_2.id.toolbar)
        val tvText = layout.findViewById<TextView>(R_2.id.text)
        val imageView = layout.findViewById<ImageView>(R_2.id.image)
        if (image != null) {
            imageView.setImage(image)
            imageView.isVisible = true
        } else {
            imageView.isVisible = false
        }
        // Only visibility is set here; the markdown content is set later inside the dialog block
        // so that its link listener can close the sheet.
        if (text != null) {
            tvText.isVisible = true
        } else {
            tvText.isVisible = false
        }
        // Closes the bottom sheet; assigned once the sheet is built
        var hide: (() -> Unit)? = null
        return BaseBottomSheetDialog.Builder(context)
            .view(layout)
            .closable(true)
            .dialog {
                // hide captures the sheet, so the navigation click and any tapped link in the text
                // both dismiss it through the same lambda.
                hide = { this.hide() }
                toolbar.setNavigationOnClickListener { hide?.invoke() }
                if (text != null) {
                    tvText.toMarkDown(text, linkListener = { hide?.invoke() })
                }
            }
            .build()
    }

}
