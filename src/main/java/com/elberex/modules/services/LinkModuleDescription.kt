/*
 * Module description for a given id that returns a fixed default title and a hard-coded drawable
 * resource id.
 */
package com.elberex.modules.services

import android.content.Context

import com.elberex.core.module.ElberexModuleDescription

class LinkModuleDescription(id: Int) : ElberexModuleDescription(id) {
    override fun getDefaultTitle(context: Context): String = ""
    override fun getDrawable(): Int = 2131231340
}
