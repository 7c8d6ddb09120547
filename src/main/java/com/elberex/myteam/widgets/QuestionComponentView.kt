/*
 * Shows a question header, made of an optional progress prefix and the title, above an optional
 * image, taken from a ComponentData map. setData stores the data, builds the text and shows or
 * hides the image. The stored data is read again by the click listener, so a click always reports
 * the image from the latest setData call, whichever of the two is called first.
 */
package com.elberex.myteam.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.elberex.commonresources.data.api.Image
import com.elberex.core.data.ComponentData
import com.elberex.core.data.ProgressComponent
import com.elberex.core.data.QuestionImageComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.view.image.ElberexImageView
import com.elberex.core.view.image.ImageOptions
import com.elberex.myteam.R

class QuestionComponentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    private val title: TextView
    private val elberexImage: ElberexImageView

    /**
     * Kept so that the image click handler can read the current QuestionImageComponent at click
     * time.
     */
    private var componentData: ComponentData? = null

    init {
        View.inflate(context, R.layout.item_question_component_view, this)
        title = findViewById(R.id.title)
        elberexImage = findViewById(R.id.image)
    }

    fun setData(data: ComponentData) {
        componentData = data
        // Example: count 2, max 5 and title "Name" give "2/5 Name". With neither component
        // present, the text is empty.
        val str = StringBuilder()
        data.data[ProgressComponent::class.java]
            ?.let { progress -> (progress as? ProgressComponent) }
            ?.let { progress ->
                str.append("${progress.count.toInt()}/${progress.max.toInt()} ")
            }

        data.data[TitleComponent::class.java]
            ?.let { titleComponent -> (titleComponent as? TitleComponent) }
            ?.title
            ?.let {
                str.append(it)
            }

        title.text = str.toString()

        // The old image is cleared before the lookup, so a reused view never shows an image from
        // earlier data.
        elberexImage.setImage(null)
        data.data[QuestionImageComponent::class.java]
            ?.let { image -> image as? QuestionImageComponent }
            ?.let { image ->
                elberexImage.visibility = VISIBLE
                // The image is loaded at ORIGIN size, with corner rounding and an error
                // placeholder taken from the component.
                elberexImage.setImage(
                    image = image.image,
                    options = ImageOptions(
                        size = Image.Size.ORIGIN,
                        roundCorner = image.round,
                        errorPlaceholder = image.errorDesc
                    )
                )
            } ?: run { elberexImage.visibility = GONE }
    }

    /**
     * Nothing is invoked when no data has been set, when the component is missing, or when its
     * image is null.
     */
    fun setOnImageClickListener(listener: (Image) -> Unit) {
        elberexImage.setOnClickListener {
            componentData
                ?.data
                ?.get(QuestionImageComponent::class.java)
                ?.let { data -> data as? QuestionImageComponent }
                ?.image
                ?.let(listener::invoke)
        }
    }
}
