package com.elberex.myteam.services.dtos.material_details

import com.elberex.common_api.data.network.ImageDto

/**
 * GET myteam/employee/{user_id}/progress/learning_program/{program_id}: the program and the
 * employee's progress in its materials.
 */
class ProgramDetailsResponse(
    val id: Int,
    val name: String?,
    val imageWide: ImageDto?,
    val percent: Int?,
    val status: String?,
    val materials: List<ProgramMaterialResponse>?,
)
