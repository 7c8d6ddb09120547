/*
 * Reads a team deeplink segment by segment into parsed data. A first segment equal to materials
 * selects the materials tab with only a group id. Any other first segment selects the users tab;
 * the next segment is read as a user id and the one after it as an action.
 */
package com.elberex.myteam.deeplinks

import com.elberex.core.parser.Deeplink
import com.elberex.core.parser.LinkParser
import com.elberex.myteam.deeplinks.WebUrlConsts.Action
import com.elberex.myteam.deeplinks.WebUrlConsts.QUERY_GROUP_ID
import com.elberex.myteam.deeplinks.WebUrlConsts.QUERY_MANAGER_ID
import com.elberex.myteam.deeplinks.WebUrlConsts.SEGMENT_BADGES
import com.elberex.myteam.deeplinks.WebUrlConsts.SEGMENT_CHECKING
import com.elberex.myteam.deeplinks.WebUrlConsts.SEGMENT_MATERIALS
import com.elberex.myteam.deeplinks.WebUrlConsts.Tab

class MyTeamParser : LinkParser<MyTeamParsedData> {

    override fun parse(deeplink: Deeplink): MyTeamParsedData {
        val segment = deeplink.getNextSegmentOrNull()
        // Query values that are absent or not integers become null.
        val managerId = deeplink.getQueryOrNull(QUERY_MANAGER_ID)?.toIntOrNull()
        val groupId = deeplink.getQueryOrNull(QUERY_GROUP_ID)?.toIntOrNull()
        return when (segment) {
            SEGMENT_MATERIALS -> MyTeamParsedData(deeplink, tab = Tab.MATERIALS, groupId = groupId)
            else -> {
                // The segment after the first becomes the user id; a non-numeric value such as
                // current, which the converter writes for check-tasks, gives null.
                val action = deeplink.getNextSegmentOrNull()?.toIntOrNull()
                // Example: users/current/checking yields userId null and action CHECKING, while an
                // unknown or absent third segment gives no action.
                val actionType = when (deeplink.getNextSegmentOrNull())
                {
                    SEGMENT_BADGES -> Action.BADGES
                    SEGMENT_CHECKING -> Action.CHECKING
                    else -> {null}
                }
                MyTeamParsedData(
                    deeplink,
                    tab = Tab.USERS,
                    userId = action,
                    action = actionType,
                    managerId = managerId,
                    groupId = groupId
                )
            }
        }
    }
}
