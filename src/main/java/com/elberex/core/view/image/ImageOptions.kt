package com.elberex.core.view.image

import com.elberex.commonresources.data.api.Image

/**
 * How an image is loaded: which size variant to ask for, the corner radius in dp (0 for square
 * corners) and the placeholder for a missing or failed picture.
 */
data class ImageOptions(
    val size: Image.Size = Image.Size.MEDIUM,
    val roundCorner: Int = 0,
    val errorPlaceholder: ErrorDesc? = null
)
