package com.elberex.common_api.data.model

import com.elberex.common_api.data.network.FileDto
import com.elberex.common_api.data.network.ImageDto
import java.io.Serializable

/**
 * An image of the app's models, in its sizes; origin is the one shown.
 */
data class ImageModel(
    val origin: FileModel? = null,
    val small: FileModel? = null,
    val medium: FileModel? = null,
    val large: FileModel? = null,
    val xlarge: FileModel? = null
) : Serializable {

    constructor(dto: ImageDto?) : this(
        origin = dto?.origin?.toModel(),
        small = dto?.small?.toModel(),
        medium = dto?.medium?.toModel(),
        large = dto?.large?.toModel(),
        xlarge = dto?.xlarge?.toModel()
    )

    private companion object {
        fun FileDto.toModel() = FileModel(this)
    }
}
