package com.elberex.core.view.results_widget

import com.google.gson.annotations.SerializedName

/**
 * One widget of a dashboard (the user's or an employee's): which kind it is ([type]), its
 * title, its place and module, and its content.
 */
open class Widget(
    val id: Int = 0,
    val name: String = "",
    val order: Int = 0,
    val type: String = "",
    @SerializedName("module_id")
    val moduleId: Int = 0,
    var data: WidgetData? = null,
    val link: String? = null
)
