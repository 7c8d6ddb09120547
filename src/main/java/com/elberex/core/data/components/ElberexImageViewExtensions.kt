package com.elberex.core.data.components

import com.elberex.core.data.ComponentData
import com.elberex.core.data.ImageComponent
import com.elberex.core.view.image.ElberexImageView

/** Shows the item's ImageComponent; without one the view shows its placeholder. */
fun ElberexImageView.setComponent(data: ComponentData) {
    setImage((data.data[ImageComponent::class.java] as? ImageComponent)?.image)
}
