/*
 * Has no members, so opening this screen passes no data through its arguments.
 */
package com.elberex.myteam.screens.employee_details.progress.month_focus_details

import com.elberex.screens.ScreenArguments

class MonthFocusDetailsScreenArguments : ScreenArguments
