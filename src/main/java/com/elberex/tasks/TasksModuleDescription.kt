/*
 * Describes the tasks module to the module system, giving a default title from a string resource
 * and a drawer icon.
 */
package com.elberex.tasks

import android.content.Context

import com.elberex.core.module.ElberexModuleDescription

class TasksModuleDescription(
    id: Int
): ElberexModuleDescription(id) {

    override fun getDefaultTitle(context: Context): String = context.getString(R.string.tasks_section_title)

    override fun getDrawable(): Int = R.drawable.ic_drawer_tasks
}
