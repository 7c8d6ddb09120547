package com.elberex.myteam.data

/**
 * Answer of GET myteam/reports/users_activity: the team's employees by their last activity.
 */
class UserActivityResponse(
    val active: List<UserDto>?,
    val inactive: List<UserDto>?,
) {
    /** An employee; lastActive in Unix seconds (0 when he never came in). */
    class UserDto(
        val id: Int,
        val name: String?,
        val lastActive: Int?,
    )
}
