package com.elberex.core.view.results_widget

/**
 * The tests widget.
 */
class TestData(
    val tests: Array<Test> = emptyArray()
) : WidgetData
