/*
 * Supplies the info page's section titles from the app context's string resources. Each title is
 * read again on every access, not cached. The forms, groups and myGroups titles satisfy
 * ProfileKeys; contacts and chief are extras used by the info interactor. The chief title also
 * serves as the chief's name label.
 */
package com.elberex.profile.screens.info

import android.content.Context
import com.elberex.core.data.ProfileKeys
import com.elberex.profile.R_2
import com.elberex.screens.android.di.AppContext
import javax.inject.Inject

/** The titles of the info page's sections; forms and groups collapse beyond a few rows. */
class InfoProfileKeys @Inject constructor(@AppContext private val context: Context) : ProfileKeys {
    override val forms: String
        get() = context.getString(R_2.string.profile_info_forms_title)
    override val groups: String
        get() = context.getString(R_2.string.profile_group_section_name_hint_text)
    override val myGroups: String
        get() = context.getString(R_2.string.profile_info_my_groups_title)
    val contacts: String
        get() = context.getString(R_2.string.profile_info_contacts_title)
    val chief: String
        get() = context.getString(R_2.string.profile_info_chief_title)
}
