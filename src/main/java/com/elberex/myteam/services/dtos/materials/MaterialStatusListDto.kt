/*
 * Holds, for each review status, a StatusDto with counts of employees and attempts. Any of these
 * statuses may be absent.
 */
package com.elberex.myteam.services.dtos.materials

/**
 * Answer of GET myteam/{material_type}/{material_id}/statuses.
 */
class MaterialStatusListDto(
    val statuses: StatusesDto?,
) {

    class StatusesDto(
        val onReview: StatusDto?,
        val refinement: StatusDto?,
        val declined: StatusDto?,
        val accepted: StatusDto?,
        val notStarted: StatusDto?,
    )
}
