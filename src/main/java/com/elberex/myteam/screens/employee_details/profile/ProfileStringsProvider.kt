package com.elberex.myteam.screens.employee_details.profile

import android.content.Context
import com.elberex.myteam.R

/**
 * Texts of the profile screens (own and an employee's): widget titles and the storage line of the
 * downloads screen.
 */
class ProfileStringsProvider(private val context: Context) {

    /** "12 MB free of 32 GB". */
    fun getTotalSpaceText(freeSpace: String, totalSpace: String): String =
        context.getString(R.string.myteam_profile_total_space_text, freeSpace, totalSpace)

    /** Title of the learning results widget when its module has no title of its own. */
    fun getLearningItemsResultsModuleTitle(): String =
        context.getString(R.string.myteam_profile_learning_results_title_text)

    fun getAttestationWidgetTitle(): String = context.getString(R.string.myteam_profile_attestation_title_text)

    fun getFavoritesWidgetTitle(): String = context.getString(R.string.myteam_profile_favorites_title_text)
}
