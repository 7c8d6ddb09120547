package com.elberex.core.data

import com.elberex.commonresources.data.api.Image

/**
 * The image of an item. Callers name it `value` or `image`.
 */
class ImageComponent(value: Image? = null, image: Image? = null) : Component {
    val image: Image? = value ?: image
}
