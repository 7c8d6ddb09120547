package com.elberex.core.view.results_widget

/**
 * The widget shown instead of the dashboard when it could not be loaded, with the reason.
 */
class OfflineWidget(
    val reason: String?
) : Widget(type = offline)
