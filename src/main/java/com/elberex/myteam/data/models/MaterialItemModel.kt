package com.elberex.myteam.data.models

/**
 * A material of a module in the team's materials tab, with the team's progress in it.
 */
class MaterialItemModel(
    val id: Int,
    val contentType: String,
    val name: String,
    val progress: Progress,
    val module: Module,
    val deadline: Deadline,
) {

    /** Employees by state; for tasks, [success] is the accepted and [total] the assigned count. */
    class Progress(
        val notStarted: Int,
        val failed: Int,
        val success: Int,
        val total: Int,
    )

    class Module(
        val moduleId: Int,
        val moduleName: String,
    )

    /** Employees whose deadline is near ([warningCount]) or passed ([deadlineCount]). */
    class Deadline(
        val warningCount: Int,
        val deadlineCount: Int,
    )
}
