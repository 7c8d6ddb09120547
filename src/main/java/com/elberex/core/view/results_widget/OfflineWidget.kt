package com.elberex.core.view.results_widget

/**
 * The widget shown instead of the dashboard when it could not be loaded, with the reason: 0 no
 * network, 1 the server failed.
 */
class OfflineWidget(
    val reason: Int
) : Widget(type = offline)
