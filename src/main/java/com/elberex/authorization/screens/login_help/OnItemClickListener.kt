package com.elberex.authorization.screens.login_help

import com.elberex.authorization.data.models.SupportItemModel

/** Told which row of the help list was tapped. */
interface OnItemClickListener {
    fun onItemClick(item: SupportItemModel)
}
