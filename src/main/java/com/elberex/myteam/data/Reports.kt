/*
 * Holds numeric ids for report types, widgets and groups as compile-time constants.
 */
package com.elberex.myteam.data

class Reports {
    companion object {
        const val TypeUnknownId = 0
        const val TypeUsersActivityId = 1
        const val TypeMaterialsPassingId = 2
        const val TypeMaterialsPassingTestsId = 4
        const val TypeMaterialsPassingSurveysId = 5
        const val TypeMaterialsPassingEventsId = 6
        const val TypeMaterialsPassingLearningProgramsId = 7
        const val TypeTestsAveragePassingId = 8
        const val TypeMaterialsPassingLearningTrackId = 10

        const val TypeMaterialsPassingTasksId = 11
        const val TypeTeamResultsId = 9
        const val TypeManagerWidgetId = 12
        const val TypeTasksWidgetId = 13
        const val TypeSelectTeamWidgetId = 14

        /**
         * Group ids reuse numbers that report ids also use (9, 10 and 11), so a value alone does
         * not tell a group from a report. The two sets should not be matched in one when.
         */
        const val TypeReportsGroup = 9
        const val TypeUsersGroup = 10
        const val TypeManagersGroup = 11
    }
}
