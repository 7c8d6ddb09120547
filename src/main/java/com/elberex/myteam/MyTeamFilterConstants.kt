package com.elberex.myteam

/**
 * Content types of an employee's materials that the my-team filters work on.
 */
object MyTeamFilterConstants {
    val myTeamContentTypes: List<String> = listOf("learning_programs", "trajectory", "tests", "interviews", "events")
}
