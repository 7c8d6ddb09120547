/*
 * Holds the filter screen's title, parent and group identifiers, group type, and a search query
 * that can be reassigned.
 */
package com.elberex.myteam.screens.employees_filter

import com.elberex.myteam.data.models.ParentId
import com.elberex.screens.ScreenArguments

class EmployeesFilterArguments(
    val title: String?,
    val parentId: ParentId?,
    val groupId: Int?,
    val groupType:String?,
    var searchQuery: String?
) :
    ScreenArguments
