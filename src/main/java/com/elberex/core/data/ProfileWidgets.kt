package com.elberex.core.data

import com.elberex.core.data.api.ProfileBean
import com.elberex.core.view.results_widget.Widget
import com.google.gson.annotations.SerializedName

/**
 * The user's dashboard: the profile and the widgets to show, in order.
 */
class ProfileWidgets(
    @SerializedName("profile")
    val profile: ProfileBean = ProfileBean(),
    @SerializedName("widgets")
    val widgets: List<Widget> = emptyList()
)
