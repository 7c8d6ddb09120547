package com.elberex.profile.models

import com.elberex.core.view.results_widget.WidgetData

/**
 * The banner carousel as the dashboard shows it: seconds per slide (0 = no turning) and its slides.
 */
class BannersUiModel(
    val speed: Int,
    val slides: List<SlideUiModel>
) : WidgetData
