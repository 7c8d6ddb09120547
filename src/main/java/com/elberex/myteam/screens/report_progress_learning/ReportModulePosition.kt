package com.elberex.myteam.screens.report_progress_learning

/**
 * A module of the learning progress report with its material type id and place in the list; equal
 * entries are one module.
 */
data class ReportModulePosition(
    val moduleId: Int,
    val typeId: Int,
    val position: Int,
    val moduleName: String?,
)
