package com.elberex.core.providers

import com.elberex.core.R_2
import com.elberex.commonresources.data.StatusMaterial

/**
 * The text colour of a learning-program status in lists, as a colour resource (the list item
 * resolves it): failures red, warnings the warning colour, passed and checked green, everything
 * else grey.
 */
class ListLPColorSelector {

    fun getColor(status: StatusMaterial): Int = when (status) {
        StatusMaterial.FAILURE -> R_2.color.wrong
        StatusMaterial.WARNING -> R_2.color.warning
        StatusMaterial.SUCCESS, StatusMaterial.PASSED, StatusMaterial.CHECKED -> R_2.color.correct
        else -> R_2.color.description_text
    }
}
