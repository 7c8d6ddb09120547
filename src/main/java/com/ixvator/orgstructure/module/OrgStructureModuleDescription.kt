/*
 * Describes the org structure module to the core with the module id it is given, its icon drawable
 * and a default title read from string resources.
 */
package com.ixvator.orgstructure.module

import android.content.Context
import com.ixvator.orgstructure.R_2
import com.elberex.core.module.ElberexModuleDescription

class OrgStructureModuleDescription internal constructor(
    id: Int
) : ElberexModuleDescription(id) {

    override fun getDrawable(): Int = R_2.drawable.ic_org_structure

    override fun getDefaultTitle(context: Context): String =
        context.getString(R_2.string.common_directory_default_section_title)

}
