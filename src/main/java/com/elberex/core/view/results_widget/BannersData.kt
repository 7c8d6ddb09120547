/*
 * Gson-mapped data of the banner widget: a turn speed and a list of slides. Each slide carries its
 * target entity, link or deeplink, its texts, its colours and two kinds of pictures. Every
 * constructor parameter has a default, so fields absent from the JSON keep their defaults.
 */
package com.elberex.core.view.results_widget

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.data.api.Image
import com.google.gson.annotations.SerializedName

/**
 * The banner carousel: how fast it turns (seconds) and its slides.
 */
class BannersData(
    val speed: Int? = null,
    val slides: List<Slide> = emptyList()
) : WidgetData {

    /**
     * A slide's picture comes either as Image objects (imageDesktop, imageMobile) or as plain
     * files in image. Colours are strings as the server sends them. hasButton is an integer flag,
     * and backgroundDimmingOpacity is an integer whose scale is not set here.
     */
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
        val imageMobile: Image? = null,
        val image: SlideImage? = null,
        val deeplink: String? = null,
        @SerializedName("has_button")
        val hasButton: Int? = null,
        @SerializedName("title_color")
        val titleColor: String? = null,
        @SerializedName("subtitle_color")
        val subtitleColor: String? = null,
        @SerializedName("button_text_color")
        val buttonTextColor: String? = null,
        @SerializedName("background_dimming_color")
        val backgroundDimmingColor: String? = null,
        @SerializedName("background_dimming_opacity")
        val backgroundDimmingOpacity: Int? = null
    )

    /** A slide's picture for wide screens (tablets) and for phones. */
    class SlideImage(
        val desktop: ApiFile? = null,
        val mobile: ApiFile? = null
    )
}
