/*
 * Fetches the signed-in user's profile, keeps it in `profile`, and turns it into up to four
 * section widgets. The contacts section is always built. The chief, groups and forms sections
 * appear only when the profile has that data. Each widget's id is also its sort order. The
 * presenter calls `getProfileWidgets` first; `getGroupPath` and the presenter's contact clicks
 * read the stored profile, so they find nothing until a load has succeeded.
 */
package com.elberex.profile.screens.info

import com.elberex.core.data.ProfileKeys
import com.elberex.core.data.api.GroupBean
import com.elberex.core.data.api.KeyValue
import com.elberex.core.data.api.ProfileBean
import com.elberex.core.services.CodeException
import com.elberex.core.view.results_widget.Widget
import com.elberex.core.view.results_widget.WidgetList
import com.elberex.profile.services.ProfileApiService
import com.elberex.profile.utils.IResourceManager
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/**
 * The signed-in user's personal data as the info page shows it: contacts, the chief, the groups
 * (each opens its path in the hierarchy) and the profile form's answers, one widget each.
 */
class InfoInteractor @Inject constructor(
    private val profileApi: ProfileApiService,
    private val resourceManager: IResourceManager,
    val profileKeys: InfoProfileKeys
) : Interactor() {

    /** The last loaded profile, for the rows' clicks. */
    var profile: ProfileBean? = null
        private set

    suspend fun getProfileWidgets(): List<Widget> {
        val response = profileApi.getUserProfile()
        // An error in the response takes priority over any success payload; its code and message
        // are rethrown as a CodeException.
        response.error?.let { throw CodeException(it.code, it.message) }
        // A response with neither an error nor a profile is treated as a failure.
        val profile = response.success ?: throw IllegalStateException()
        this.profile = profile
        val widgets = mutableListOf<Widget>()
        // Login falls back to an empty string. A missing or empty phone or e-mail still gets a
        // row, but with its empty type and an empty value, so a tap on it reports "not set"
        // instead of opening the dialer or mail app.
        widgets += widget(CONTACTS, profileKeys.contacts, listOf(
            KeyValue(resourceManager.login, profile.login.orEmpty()),
            if (profile.phone.isNullOrEmpty()) KeyValue(resourceManager.phone, "", TYPE_EMPTY_PHONE)
            else KeyValue(resourceManager.phone, profile.phone, TYPE_PHONE),
            if (profile.email.isNullOrEmpty()) KeyValue(resourceManager.email, "", TYPE_EMPTY_EMAIL)
            else KeyValue(resourceManager.email, profile.email, TYPE_EMAIL)
        ))
        // The chief's name row is always present; `listOfNotNull` drops the e-mail and phone rows
        // when those values are null or empty.
        profile.chief?.let { chief ->
            widgets += widget(CHIEF, profileKeys.chief, listOfNotNull(
                KeyValue(profileKeys.chief, chief.name.orEmpty()),
                chief.email?.takeIf { it.isNotEmpty() }?.let { KeyValue(resourceManager.email, it, TYPE_CHIEF_EMAIL) },
                chief.phone?.takeIf { it.isNotEmpty() }?.let { KeyValue(resourceManager.phone, it, TYPE_CHIEF_PHONE) }
            ))
        }
        // Each group row pairs the group's name with its last group's name and carries the group
        // id. `getGroupPath` later looks the group up by that id.
        profile.groups?.takeIf { it.isNotEmpty() }?.let { groups ->
            widgets += widget(GROUPS, profileKeys.groups, groups.map { group ->
                KeyValue(group.name.orEmpty(), group.lastGroup.name.orEmpty(), TYPE_GROUP, group.id)
            })
        }
        // Answers are sorted by ascending `order` before becoming rows, so the server's list order
        // does not matter.
        profile.formAnswers?.takeIf { it.isNotEmpty() }?.let { answers ->
            widgets += widget(FORMS, profileKeys.forms, answers.sortedBy { it.order }.map { KeyValue(it.name.orEmpty(), it.answer.orEmpty()) })
        }
        return widgets
    }

    /** The names from the root group down to the last one, e.g. "Company / Sales / North". */
    fun getGroupPath(groupId: Int?): String? {
        // Returns null when no profile is loaded yet, the profile has no groups, or no group has
        // this id.
        val group: GroupBean = profile?.groups?.firstOrNull { it.id == groupId } ?: return null
        // The walk follows `child` links until one is null. A level with a null name is skipped,
        // but its children still count.
        return generateSequence(group) { it.child }.mapNotNull { it.name }.joinToString(" / ")
    }

    /**
     * Because `order` equals the section id, sections sort as contacts, chief, groups, forms,
     * whichever of them exist.
     */
    private fun widget(id: Int, name: String, rows: List<KeyValue>) = Widget(
        id = id,
        name = name,
        order = id,
        data = WidgetList<KeyValue>().apply { addAll(rows) }
    )

    companion object {
        const val CONTACTS = 1
        const val CHIEF = 2
        const val GROUPS = 3
        const val FORMS = 4

        // Row type codes stored in each KeyValue. Filled and empty contacts, and the user's and
        // the chief's contacts, use separate codes so each tap reaches its own handler.
        const val TYPE_PHONE = 1
        const val TYPE_EMAIL = 2
        const val TYPE_EMPTY_PHONE = 3
        const val TYPE_EMPTY_EMAIL = 4
        const val TYPE_CHIEF_EMAIL = 5
        const val TYPE_CHIEF_PHONE = 6
        const val TYPE_GROUP = 7
    }
}
