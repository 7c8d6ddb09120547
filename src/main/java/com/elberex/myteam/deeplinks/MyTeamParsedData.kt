/*
 * Holds what the parser reads from a team deeplink; every field defaults to null, so a link
 * without a given segment or query leaves that value unset.
 */
package com.elberex.myteam.deeplinks

import com.elberex.core.parser.Deeplink
import com.elberex.core.parser.ParsedData
import com.elberex.myteam.deeplinks.WebUrlConsts.Action
import com.elberex.myteam.deeplinks.WebUrlConsts.Tab

class MyTeamParsedData(
    deeplink: Deeplink,
    val tab: Tab? = null,
    val action: Action? = null,
    val userId: Int? = null,
    val managerId: Int? = null,
    val groupId: Int? = null
) : ParsedData(deeplink)
