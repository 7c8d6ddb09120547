package com.elberex.myteam.screens.program_details

import com.elberex.myteam.data.models.ParentId
import com.elberex.screens.ScreenArguments

/**
 * An employee's progress in a learning program.
 */
class MyTeamProgramDetailsArg(
    val userId: Int,
    val parentId: ParentId,
    val programId: Int,
) : ScreenArguments
