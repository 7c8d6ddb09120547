/*
 * Adapts an answer-option Image to Downloadable: id, size, URL, inner content and the
 * size-calculation check all delegate to the wrapped image, while the type is a fixed tag.
 */
package com.elberex.core.data.api

import com.elberex.commonresources.data.api.Image
import com.elberex.downloadable.Downloadable
import java.io.Serializable

/**
 * The image of an answer option, downloaded with its test for offline use.
 */
class ImageAnswerDownloadable(val image: Image) : Downloadable, Serializable {

    override val id: Int get() = image.id

    override val type: String get() = TYPE

    override val size: Long get() = image.size

    override val url: String? get() = image.url

    override val innerContent: List<Downloadable> get() = image.innerContent

    override fun neededForSizeCalculation(): Boolean = image.neededForSizeCalculation()

    companion object {
        // Type tag that every instance reports through the type property.
        const val TYPE = "image_answer"
    }
}
