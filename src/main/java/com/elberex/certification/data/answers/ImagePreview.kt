package com.elberex.certification.data.answers

import com.elberex.commonresources.data.api.Image

/**
 * The question's picture shown above its answers; a tap opens it full screen.
 */
class ImagePreview(val image: Image?) : Item
