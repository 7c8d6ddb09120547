package com.elberex.core.view.results_widget

import com.elberex.commonresources.data.api.Image
import com.google.gson.annotations.SerializedName

/**
 * The "continue learning" widget: the material the user was last busy with.
 */
class ContinueData(
    val id: Int? = null,
    val name: String? = null,
    val type: String? = null,
    @SerializedName("module_id")
    val moduleId: Int = 0,
    val image: Image? = null,
    @SerializedName("image_wide")
    val imageWide: Image? = null
) : WidgetData
