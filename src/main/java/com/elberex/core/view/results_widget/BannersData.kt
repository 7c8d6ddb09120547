package com.elberex.core.view.results_widget

import com.elberex.commonresources.data.api.Image
import com.google.gson.annotations.SerializedName

/**
 * The banner carousel: how fast it turns (seconds) and its slides.
 */
class BannersData(
    val speed: Int? = null,
    val slides: List<Slide> = emptyList()
) : WidgetData {

    class Slide(
        @SerializedName("entity_id")
        val entityId: Int? = null,
        @SerializedName("entity_type")
        val entityType: String? = null,
        val title: String? = null,
        val subtitle: String? = null,
        val link: String? = null,
        @SerializedName("button_text")
        val buttonText: String? = null,
        @SerializedName("button_background_color")
        val buttonBackgroundColor: String? = null,
        @SerializedName("image_desktop")
        val imageDesktop: Image? = null,
        @SerializedName("image_mobile")
        val imageMobile: Image? = null
    )
}
