package com.elberex.core.data

import com.elberex.commonresources.data.api.Image
import com.elberex.core.view.image.ErrorDesc

class QuestionImageComponent(val image: Image, val cornerRadius: Int = 0, val errorResource: Int = 0) : Component {

    /** The corner radius, as image options name it. */
    val round: Int get() = cornerRadius

    /** The icon shown when the image can't be loaded; null without one. */
    val errorDesc: ErrorDesc? get() = errorResource.takeIf { it != 0 }?.let { ErrorDesc(it) }
}
