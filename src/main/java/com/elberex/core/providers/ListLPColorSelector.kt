package com.elberex.core.providers

import android.graphics.Color
import com.elberex.commonresources.data.StatusMaterial

/**
 * The text colour of a learning-program status in lists: failures red, warnings orange, passed
 * and checked green, everything else grey.
 */
class ListLPColorSelector {

    fun getColor(status: StatusMaterial): Int = when (status) {
        StatusMaterial.FAILURE -> Color.parseColor("#E53935")
        StatusMaterial.WARNING -> Color.parseColor("#FB8C00")
        StatusMaterial.SUCCESS, StatusMaterial.PASSED, StatusMaterial.CHECKED -> Color.parseColor("#43A047")
        else -> Color.parseColor("#757575")
    }
}
