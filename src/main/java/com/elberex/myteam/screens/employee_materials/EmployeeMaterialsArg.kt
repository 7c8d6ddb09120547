package com.elberex.myteam.screens.employee_materials

import com.elberex.core.data.ResultType
import com.elberex.myteam.data.models.ParentId
import com.elberex.screens.ScreenArguments

/**
 * Parameters for the employee materials screen: whose materials, which result filter and which
 * parent scope.
 */
class EmployeeMaterialsArg(
    val userId: Int,
    val filter: ResultType,
    val moduleId: Int?,
    // Родительский тип и соответсвующий идентификатор (соответсвует идентификатору родительского
    // сущности)
    val parentId: ParentId,
) : ScreenArguments
