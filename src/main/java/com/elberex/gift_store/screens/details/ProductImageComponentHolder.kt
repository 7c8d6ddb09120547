/*
 * Binds one slide of the product image gallery by passing the ImageComponent image found in the
 * component data to the image view.
 */
package com.elberex.gift_store.screens.details

import android.view.View

import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.core.data.ComponentData
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.gift_store.R_2

@Suppress("PropertyName")
class ProductImageComponentHolder(view: View) : ComponentHolder(view) {

    private val image = view.findViewById<ElberexImageComponentView>(R_2.id.image)

    /**
     * The safe cast yields null when the data holds no ImageComponent under that key or holds
     * another type, and setImage then receives null.
     */
    override fun refreshState(actualData: ComponentData) {
        image.setImage(
            (actualData.data[ImageComponent::class.java] as? ImageComponent)?.image
        )
    }
}
