/*
 * Works like the programs description but uses the common default section title, and it reuses the
 * learning-programs drawer icon.
 */
package com.elberex.learningprograms

import android.content.Context
import com.elberex.core.module.ElberexModuleDescription
import com.elberex.learning_programs.R_2

class LearningItemsModuleDescription(id: Int) : ElberexModuleDescription(id) {
    override fun getDefaultTitle(context: Context): String {
        return context.getString(R_2.string.common_lm_default_section_title)
    }

    override fun getDrawable(): Int {
        return R_2.drawable.ic_drawer_learning_programs
    }
}
