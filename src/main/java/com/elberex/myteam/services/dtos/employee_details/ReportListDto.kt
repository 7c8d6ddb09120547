package com.elberex.myteam.services.dtos.employee_details

/**
 * GET myteam/reports: the report widgets available to the manager, each with its overall percent.
 */
class ReportListDto(
    val reports: List<ReportDto>?,
) {
    class ReportDto(
        val type: String,
        val percent: Float?,
    )
}
