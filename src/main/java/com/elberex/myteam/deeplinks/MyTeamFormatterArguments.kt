package com.elberex.myteam.deeplinks

import com.elberex.core.parser.RouterFormatterArguments

/**
 * What MyTeamFormatter puts in a team link: the tab, an employee ([id]) and his manager, and whether the
 * screen opens on its own ([isRoot]).
 */
class MyTeamFormatterArguments(
    moduleId: Int,
    val tab: WebUrlConsts.Tab? = null,
    id: Int? = null,
    val managerId: Int? = null,
    isRoot: Boolean = false,
) : RouterFormatterArguments(moduleId) {

    val userId: Int? = id

    val isSingleScreen: Boolean = isRoot
}
