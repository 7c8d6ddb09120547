package com.elberex.common_api.data.model

import com.elberex.common_api.data.network.FileDto
import com.elberex.common_api.data.network.ImageDto
import java.io.Serializable

/**
 * An image of the app's models, in its sizes; origin is the one shown (an empty address when there is none).
 */
data class ImageModel(
    val origin: FileModel = FileModel(""),
    val small: FileModel? = null,
    val medium: FileModel? = null,
    val large: FileModel? = null,
    val xlarge: FileModel? = null
) : Serializable {

    constructor(dto: ImageDto?) : this(
        origin = FileModel(dto?.origin),
        small = dto?.small?.toModel(),
        medium = dto?.medium?.toModel(),
        large = dto?.large?.toModel(),
        xlarge = dto?.xlarge?.toModel()
    )

    /** True when there is no origin to show. */
    fun isEmpty(): Boolean = origin.url.isEmpty()

    private companion object {
        fun FileDto.toModel() = FileModel(this)
    }
}
