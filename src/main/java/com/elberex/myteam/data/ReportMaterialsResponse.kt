package com.elberex.myteam.data

/**
 * Answer of GET myteam/reports/materials_passing: the team's materials by how they were passed.
 */
class ReportMaterialsResponse(
    val materials: MaterialsDto?,
) {

    class MaterialsDto(
        val success: List<MaterialStatusDto>?,
        val notStarted: List<MaterialStatusDto>?,
        val fail: List<MaterialStatusDto>?,
    )

    /** A material of the report with its module and how many employees are in this state. */
    class MaterialStatusDto(
        val id: Int,
        val name: String?,
        val type: String,
        val moduleId: Int,
        val moduleName: String?,
        val count: Int?,
    )
}
