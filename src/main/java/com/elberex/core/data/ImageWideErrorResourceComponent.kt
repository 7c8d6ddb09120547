package com.elberex.core.data

import com.elberex.commonresources.data.api.Image

class ImageWideErrorResourceComponent(val imageWide: Image?, val errorResource: Int, val forTest: Boolean = false) : Component {

    /** The wide image to show; an empty one (the error picture shows) when there is none. */
    val image: Image
        get() = imageWide ?: Image()

    /** The picture shown when the image is missing or fails to load. */
    val errorDescResource: Int
        get() = errorResource
}
