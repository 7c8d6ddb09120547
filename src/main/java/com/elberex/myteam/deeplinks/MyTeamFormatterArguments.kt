package com.elberex.myteam.deeplinks

import com.elberex.core.parser.RouterFormatterArguments

/**
 * What MyTeamFormatter puts in a team link: the tab, an employee and his manager, and whether the
 * screen opens on its own.
 */
class MyTeamFormatterArguments(
    moduleId: Int,
    val tab: WebUrlConsts.Tab? = null,
    val userId: Int? = null,
    val managerId: Int? = null,
    val isSingleScreen: Boolean = false,
) : RouterFormatterArguments(moduleId)
