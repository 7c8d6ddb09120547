/*
 * Supplies the profile module's drawer icon and default title, both from dashboard resources, for
 * a module created with a given id.
 */
package com.elberex.profile

import android.content.Context

import com.elberex.core.module.ElberexModuleDescription

public class ProfileModuleDescription : ElberexModuleDescription {

    override fun getDrawable(): Int = R.drawable.ic_drawer_dashboard

    override fun getDefaultTitle(context: Context): String =
        context.getString(R.string.dashboard_screen_title_text)

    public constructor(id: Int) : super(id)
}
