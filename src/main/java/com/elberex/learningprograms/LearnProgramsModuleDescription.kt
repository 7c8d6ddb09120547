/*
 * Supplies the learning-programs module's default title from a string resource and the drawer icon
 * drawable used for it.
 */
package com.elberex.learningprograms

import android.content.Context
import com.elberex.core.module.ElberexModuleDescription
import com.elberex.learning_programs.R_2

class LearnProgramsModuleDescription(id: Int) : ElberexModuleDescription(id) {
    override fun getDefaultTitle(context: Context): String {
        return context.getString(R_2.string.lj_learning_journeys_title_text)
    }

    override fun getDrawable(): Int {
        return R_2.drawable.ic_drawer_learning_programs
    }
}
