package com.elberex.core.data

import com.elberex.commonresources.data.api.Image

/**
 * The images chosen as an answer, or shown as the options of an item.
 */
class ImageOptionsComponent(image: List<Image>) : Component {
    val images: List<Image> = image
}
