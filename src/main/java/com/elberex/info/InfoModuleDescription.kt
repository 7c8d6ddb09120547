/*
 * Describes the info module: its default title comes from a string resource and its icon from a
 * drawable.
 */
package com.elberex.info

import android.content.Context
import com.elberex.core.module.ElberexModuleDescription

class InfoModuleDescription(id: Int) : ElberexModuleDescription(id) {

    override fun getDefaultTitle(context: Context): String =
        context.getString(R_2.string.info_screen_title_text)

    override fun getDrawable(): Int = R_2.drawable.ic_drawer_documents
}
