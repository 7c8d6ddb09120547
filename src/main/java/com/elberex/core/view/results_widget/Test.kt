package com.elberex.core.view.results_widget

import com.google.gson.annotations.SerializedName

/**
 * A test in the tests widget, with its passing state.
 */
class Test(
    val id: Int = 0,
    val name: String = "",
    val completed: Int = 0,
    @SerializedName("is_new")
    val isNew: Boolean = false,
    @SerializedName("is_checked")
    val isChecked: Boolean = false,
    @SerializedName("is_checking")
    val isChecking: Boolean = false
)
