/*
 * A selectable option shown as a picture, with a preview built from it.
 */
package com.elberex.certification.data.answers

import com.elberex.commonresources.data.api.Image

class ImageAnswer(
    id: Int,
    val image: Image?,
    isCorrect: Boolean
) : ToggleAnswer(id, isCorrect) {

    val imagePreview: ImagePreview = ImagePreview(image)
}
