package com.elberex.core.view.results_widget

import com.google.gson.annotations.SerializedName

/**
 * The results of one module in the results widget: its kind, module and pass counts.
 */
class ResultData(
    val type: String = "",
    @SerializedName("module_id")
    val moduleId: Int = 0,
    @SerializedName("module_name")
    val moduleName: String = "",
    val amount: Amount = Amount(),
    @SerializedName("is_empty_by_filter")
    val isEmptyByFilter: Boolean = false
)
