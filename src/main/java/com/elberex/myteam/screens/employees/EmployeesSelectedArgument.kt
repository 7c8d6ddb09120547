/*
 * Screen argument holding a parent id and a callback that takes a nullable parent id.
 */
package com.elberex.myteam.screens.employees

import com.elberex.myteam.data.models.ParentId
import com.elberex.screens.ScreenArguments

class EmployeesSelectedArgument(
    val parentId: ParentId,
    val onGroupSelect: (ParentId?) -> Unit
) : ScreenArguments
