package com.elberex.profile.models

import android.graphics.drawable.GradientDrawable
import com.elberex.common_api.data.model.ImageModel

/**
 * A banner slide as the dashboard shows it: texts, picture for this device, link button and
 * colours (hex without '#'), the dimming over the picture (opacity in percent).
 */
class SlideUiModel(
    val id: Int?,
    val title: String?,
    val subtitle: String?,
    val image: ImageModel,
    val deeplink: String?,
    val hasButton: Int?,
    val titleColor: String?,
    val subtitleColor: String?,
    val buttonBackgroundColor: String?,
    val buttonTextColor: String?,
    val backgroundDimmingColor: String?,
    val backgroundDimmingOpacity: Int?,
    val showArrows: Boolean,
    val gradientOrientation: GradientDrawable.Orientation,
) {
    val entityId: Int? get() = id

    /** Whether the slide shows the progress bar of the carousel's timer. */
    var showTimer: Boolean = false
}
