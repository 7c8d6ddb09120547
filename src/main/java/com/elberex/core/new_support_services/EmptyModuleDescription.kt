/*
 * Describes a module by the given id alone, reporting an empty title and the stub material
 * drawable from R_2.
 */
package com.elberex.core.new_support_services

import com.elberex.core.R_2
import com.elberex.screens.android.module.AndroidModuleDescription

class EmptyModuleDescription(val moduleId: Int) : AndroidModuleDescription {
    override val id: Int
        get() = moduleId
    override val title: String
        get() = ""
    override val drawable: Int
        get() = R_2.drawable.ic_material_stub
}
