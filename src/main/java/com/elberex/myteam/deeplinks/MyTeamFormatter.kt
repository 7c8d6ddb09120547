/*
 * Builds the outgoing team link from formatter arguments: the users tab, also used when no tab is
 * set, adds a users segment with an optional user id segment and manager_id query, the materials
 * tab adds only its segment, and the single-screen flag is appended in either case before the
 * finished string is returned.
 */
package com.elberex.myteam.deeplinks

import com.elberex.core.parser.RouterFormatter
import com.elberex.core.parser.Url
import com.elberex.myteam.deeplinks.WebUrlConsts.QUERY_MANAGER_ID
import com.elberex.myteam.deeplinks.WebUrlConsts.SEGMENT_MATERIALS
import com.elberex.myteam.deeplinks.WebUrlConsts.SEGMENT_USERS
import com.elberex.myteam.deeplinks.WebUrlConsts.Tab

class MyTeamFormatter : RouterFormatter<MyTeamFormatterArguments>() {

    override fun formatArguments(data: MyTeamFormatterArguments, url: Url): String {
        when (data.tab) {
            Tab.USERS, null -> {
                url.addPathSegment(SEGMENT_USERS)
                // Example: tab null, userId 7 and managerId 3 give the segments users/7 and the
                // query manager_id=3, while a null userId leaves just users.
                data.userId?.let {
                    url.addPathSegment(data.userId.toString())
                }

                data.managerId?.let {
                    url.addQuery(QUERY_MANAGER_ID, data.managerId.toString())
                }
            }
            Tab.MATERIALS -> {
                url.addPathSegment(SEGMENT_MATERIALS)
            }
        }

        if (data.isSingleScreen) {
            url.addQuery(WebUrlConsts.QUERY_IS_SINGLE_SCREEN, true)
        }

        return url.getStringUrl()
    }

}
