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
) {
    /** Built on the device (the offline dashboard); [title] is the module's name. */
    constructor(type: String, moduleId: Int, title: String, amount: Amount) :
        this(type = type, moduleId = moduleId, moduleName = title, amount = amount, isEmptyByFilter = false)

    val title: String get() = moduleName

    /** Whether the row shows the total number of items beside the pass counts. */
    @Transient
    @set:JvmName("showTotalCountValue")
    var showTotalCount: Boolean = false

    fun setShowTotalCount(value: Boolean) {
        showTotalCount = value
    }
}
