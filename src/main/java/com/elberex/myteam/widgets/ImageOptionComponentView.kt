/*
 * Renders a selectable image option from a ComponentData map keyed by component class. setData
 * resets the image, loads it if one is given, and mirrors one selection flag onto the image and
 * both selection views.
 */
package com.elberex.myteam.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.elberex.core.data.ComponentData
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.IsSelectedComponent
import com.elberex.core.view.ElberexImageProgressComponentView
import com.elberex.myteam.R

class ImageOptionComponentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    private val elberexImage: ElberexImageProgressComponentView
    private val selectImage: View
    private val select: View

    init {
        View.inflate(context, R.layout.item_image, this)
        elberexImage = findViewById(R.id.image)
        selectImage = findViewById(R.id.select_image)
        select = findViewById(R.id.select)
    }

    fun setData(data: ComponentData) {
        // The image is cleared first because it is replaced only when an ImageComponent with a
        // non-null image exists. Without this, a reused view would show the previous picture.
        elberexImage.setImage(null)
        (data.data[ImageComponent::class.java] as? ImageComponent)
            ?.let { image ->
                image.image?.let {
                    elberexImage.setImage(it)
                }
            }

        // The mere presence of an IsSelectedComponent marks the option selected. All three views
        // receive the same flag.
        val isSelected = data.data[IsSelectedComponent::class.java] is IsSelectedComponent
        elberexImage.isSelected = isSelected
        selectImage.isSelected = isSelected
        select.isSelected = isSelected

    }
}
