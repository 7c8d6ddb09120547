package com.elberex.core.view.results_widget

/**
 * The tests widget.
 */
class TestData(
    val tests: List<Test> = emptyList()
) : WidgetData
