/*
 * Carries a report's type id, parent, and optional module id and name between screens.
 */
package com.elberex.myteam.screens.reports

import com.elberex.myteam.data.models.ParentId
import com.elberex.screens.ScreenArguments

class ReportsArguments(
    val id: Int,
    val parentId: ParentId?,
    val moduleId: Int? = null,
    val moduleName: String? = null
) : ScreenArguments
