package com.elberex.myteam.screens.employee_details.profile

import com.elberex.screens.ScreenArguments

/**
 * The arguments of a profile screen (own or an employee's): the widget to scroll to first, or null
 * for the top.
 */
open class ProfileMainArguments(val widget: String?) : ScreenArguments
