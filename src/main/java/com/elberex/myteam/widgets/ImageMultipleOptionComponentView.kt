/*
 * Renders a selectable image option for multiple choice, filled from a ComponentData map keyed by
 * component class. setData sets the optional error placeholder, loads or clears the image, and
 * then applies one selection flag to the image and both selection views.
 */
package com.elberex.myteam.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.elberex.core.data.ComponentData
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.ImageErrorComponent
import com.elberex.core.data.IsSelectedComponent
import com.elberex.core.view.ElberexImageProgressComponentView
import com.elberex.myteam.R

class ImageMultipleOptionComponentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    private val elberexImage: ElberexImageProgressComponentView
    private val selectImage: View
    private val select: View

    init {
        View.inflate(context, R.layout.item_image_multiple, this)
        elberexImage = findViewById(R.id.image)
        selectImage = findViewById(R.id.select_image)
        select = findViewById(R.id.select)
    }

    fun setData(data: ComponentData) {

        (data.data[ImageErrorComponent::class.java] as? ImageErrorComponent)?.let {
            // The placeholder is set only when an ImageErrorComponent is present. Otherwise the
            // drawable from an earlier call or the layout stays.
            elberexImage.setPlaceholder(ContextCompat.getDrawable(context, it.drawableRes))
        }
        (data.data[ImageComponent::class.java] as? ImageComponent)?.let {
            elberexImage.setImage(it.image)
        } ?: run { elberexImage.setImage(null) }

        // Selection depends only on an IsSelectedComponent being present in the map, not on any
        // value inside it.
        val isSelected = data.data[IsSelectedComponent::class.java] is IsSelectedComponent
        elberexImage.isSelected = isSelected
        selectImage.isSelected = isSelected
        select.isSelected = isSelected

    }
}
