package com.elberex.myteam

import android.content.Context
import com.elberex.core.data.ProfileKeys
import com.elberex.screens.android.di.AppContext
import javax.inject.Inject

/** The employee profile's data widgets whose rows collapse beyond a few, named as on the user's own info page. */
internal class MyTeamProfileKeys @Inject constructor(@AppContext private val context: Context) : ProfileKeys {
    override val forms: String
        get() = context.getString(R.string.profile_info_forms_title)
    override val groups: String
        get() = context.getString(R.string.profile_group_section_name_hint_text)
    override val myGroups: String
        get() = context.getString(R.string.profile_info_my_groups_title)
}
