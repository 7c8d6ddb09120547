/*
 * Carries the arguments for the test-answers screen: the viewed user, the parent id, the program
 * and its image, and the material whose answers are shown.
 */
package com.elberex.myteam.screens.program_test_answers

import com.elberex.commonresources.data.api.Image
import com.elberex.myteam.data.models.ParentId
import com.elberex.screens.ScreenArguments

class ProgramTestAnswersArg(
        val userName: String,
        val userId: Int,
        val parentId: ParentId,
        val programId: Int,
        val programImage: Image,
        val materialId: Int,
) : ScreenArguments
