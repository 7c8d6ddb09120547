/*
 * Gives the discover module a default title from a string resource and an icon drawable, passing
 * the id to the base description.
 */
package com.elberex.discover

import android.content.Context

import com.elberex.core.module.ElberexModuleDescription
import com.elberex.discover.R

class DiscoverModuleDescription(id: Int) : ElberexModuleDescription(id) {

    override fun getDefaultTitle(context: Context) = context.getString(R.string.discover_screen_title_text)

    override fun getDrawable() = R.drawable.ic_drawer_videochannel

}
