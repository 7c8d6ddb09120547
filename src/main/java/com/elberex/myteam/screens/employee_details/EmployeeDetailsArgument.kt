/*
 * Holds the employee details screen's arguments: the user id, an optional parent id and reward and
 * reward-list click callbacks, passing null upward.
 */
package com.elberex.myteam.screens.employee_details

import com.elberex.core.data.Category
import com.elberex.core.data.Reward
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.screens.employee_details.profile.ProfileMainArguments

class EmployeeDetailsArgument(
    val userId: Int,
    val parentId: ParentId?,
    val onRewardClick: (Reward) -> Unit,
    val onRewardListClick: (Category?) -> Unit
) : ProfileMainArguments(null)
