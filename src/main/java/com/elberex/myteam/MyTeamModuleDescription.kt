/*
 * Module description for the team section: it resolves its default title from a string resource
 * through the given Context and returns its drawer icon.
 */
package com.elberex.myteam

import android.content.Context

import com.elberex.core.module.ElberexModuleDescription

class MyTeamModuleDescription(id: Int): ElberexModuleDescription(id) {
    override fun getDefaultTitle(context: Context): String {
        return context.getString(R.string.myteam_section_name_label)
    }

    override fun getDrawable(): Int {
        return R.drawable.ic_drawer_myteam
    }
}
