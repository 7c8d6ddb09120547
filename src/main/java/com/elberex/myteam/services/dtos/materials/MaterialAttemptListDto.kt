/*
 * One page of attempts plus paging metadata. GetMaterialAttemptListUseCase reads pagesCount and
 * totalCount from meta.
 */
package com.elberex.myteam.services.dtos.materials

import com.elberex.common_api.data.network.FileDto
import com.elberex.common_api.data.network.MetaDto

/**
 * Answer of GET myteam/{material_type}/attempts: one page of employees' attempts.
 */
class MaterialAttemptListDto(
    val attempts: List<AttemptDto>?,
    val meta: MetaDto?,
) {

    class AttemptDto(
        val id: Int?,
        val taskId: Int?,
        val taskName: String?,
        /** Unix seconds. */
        val answerDate: Long?,
        val user: UserDto?,
    )

    /**
     * The author of an attempt. First and last names arrive separately, and either may be null.
     */
    class UserDto(
        val id: Int,
        val firstName: String?,
        val lastName: String?,
        val avatar: FileDto?,
    )
}
