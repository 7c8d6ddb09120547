package com.elberex.myteam.screens.employee_details.profile

import android.view.View
import com.elberex.core.utils.ViewUtils

/** Shows [view] with a short fade (the profile's content once it has loaded). */
internal fun fadeIn(view: View) = ViewUtils.fadeIn(view)
