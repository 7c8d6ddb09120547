/*
 * Holds the path segments, query keys and enums shared by the team deeplinks: the converter and
 * formatter write them, and the parser reads them back.
 */
package com.elberex.myteam.deeplinks

import com.elberex.core.parser.BaseWebUrlConsts

object WebUrlConsts : BaseWebUrlConsts() {

    const val SEGMENT_USERS = "users"
    const val SEGMENT_MATERIALS = "materials"
    /**
     * Fills the user-id position when there is no user; parsing it as an integer gives null.
     */
    const val SEGMENT_NULL_USER_ID = "current"
    const val SEGMENT_BADGES = "badges"
    const val SEGMENT_CHECKING = "checking"

    const val QUERY_MANAGER_ID = "manager_id"
    const val QUERY_GROUP_ID = "group_id"

    enum class Tab {
        USERS,
        MATERIALS
    }

    enum class Action
    {
        BADGES,
        CHECKING
    }
}
