/*
 * Holds the material, user and parent identifiers that the answers screen loads with.
 */
package com.elberex.myteam.screens.answers

import com.elberex.myteam.data.models.ParentId
import com.elberex.screens.ScreenArguments

class AnswersArgument(
        val materialId: Int,
        val materialType: String,
        val userId: Int,
        val parentId: ParentId
) : ScreenArguments
