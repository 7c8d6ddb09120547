/*
 * Loads a group's sub-hierarchy from the API, turns it into flat filter entries, and attaches them
 * under the matching root node held by GroupFilterRepository. build is the entry point. init
 * fetches the groups and stores the converted entries in initList, and addChildRecursively then
 * drains that list into the tree found by getCurrentRoot. initList is the state the two phases
 * share, so init must finish before attaching starts.
 */
package com.elberex.myteam.screens.employees_filter.filters_repositories.helpers

import android.content.Context
import com.elberex.commonresources.ext.receivePages
import com.elberex.core.app.BaseApp
import com.elberex.core.data.FilterState
import com.elberex.core.string
import com.elberex.core.toBoolean
import com.elberex.core.utils.tree_structure.multinode.MultiTreeNode
import com.elberex.myteam.MyTeamResources
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.screens.employees_filter.filters_repositories.repository.group.GroupFilterRepository
import com.elberex.myteam.screens.employees_filter.filters_repositories.repository.group.GroupFilterRepository.GroupFilterBody
import com.elberex.myteam.services.MyTeamApiService
import com.elberex.myteam.services.dtos.filter.HierarchyGroupDto

/**
 * groupId selects both the API request and the repository root that entries are attached to;
 * parentId is only passed through to getHierarchy.
 */
internal class BuildGroupTreeHelper(private val groupId: Int, private val parentId: ParentId) {

    private val apiService = BaseApp.application.assembly.getInstance(MyTeamApiService::class.java)
    private val groupFilterRepository =
        BaseApp.application.assembly.getInstance(GroupFilterRepository::class.java)

    private val context = BaseApp.application.assembly.getInstance(Context::class.java)

    /**
     * Pending entries that init replaces as a whole and that addChildRecursively consumes one
     * removal at a time.
     */
    private var initList: MutableList<GroupFilterBody> = arrayListOf()

    /**
     * Scans only the repository's top-level trees for one whose data id equals groupId, returning
     * null when none matches.
     */
    private fun getCurrentRoot(): MultiTreeNode<GroupFilterBody>? {
        groupFilterRepository.fetch().root().forEach { tree ->
            if (tree.data().id == groupId) return tree as MultiTreeNode<GroupFilterBody>
        }
        return null
    }

    private suspend fun getFullFlatHierarchy(): Pair<List<HierarchyGroupDto>, HierarchyGroupDto?> {
        val hierarchy = arrayListOf<HierarchyGroupDto>()
        var rootGroup: HierarchyGroupDto?  = null
        receivePages { list, page ->
            val body = apiService.getHierarchy(
                parentId,
                groupId,
                page
            )
            // Overwritten on every page, so the root kept is whatever the last fetched page
            // reported, including null when that page had no success body.
            rootGroup = body.success?.rootGroup
            body.success?.groups?.let { list.addAll(it) }
            // Each page's groups are added to list, and the next page is returned to receivePages,
            // which is null when success or meta is missing.
            return@receivePages body.success?.meta?.nextPage()
        }.let { hierarchy.addAll(it) }
        return hierarchy to rootGroup
    }

    suspend fun init() {
        val finalList = arrayListOf<GroupFilterBody>()
        val hierarchy = getFullFlatHierarchy()

        // Groups keyed by their parentId, used only to tell whether a group has sub-groups inside
        // the fetched list.
        val relationMap = hierarchy.first.groupBy {
            it.parentId
        }

        // The root group gets its own "users in group" entry when it has users
        hierarchy.second?.let {
            if (it.hasUsers?.toBoolean() == true) {
                finalList.add(
                    GroupFilterBody(
                        id = it.id,
                        itemId = it.id,
                        parentId = groupId,
                        title = getParentInListName(it.name),
                        isGroup = true,
                        hasChildren = false,
                        hasUsers = it.hasUsers?.toBoolean(),
                        isParentInList = false,
                        filterState = FilterState.UNCHECKED
                    )
                )
            }
        }

        hierarchy.first.forEach {
            // For example, if group 9 has parentId 7, then relationMap[7] is non-empty and group 7
            // counts as having children even when its own flag says otherwise.
            val hasChildren = !relationMap[it.id].isNullOrEmpty() || it.hasChildren.toBoolean()
            // A group with users and children yields two entries. With group 7 under parent 3, the
            // first is the "users in group" entry (id 7, itemId 7, isGroup true), and the second
            // is the plain entry (id 3, itemId 7, hasChildren true).
            if (it.hasUsers.toBoolean() && hasChildren){
                finalList.add(
                    GroupFilterBody(
                        id = it.id,
                        itemId = it.id,
                        parentId = groupId,
                        title = getParentInListName(it.name),
                        isGroup = true,
                        hasChildren = false,
                        hasUsers = it.hasUsers?.toBoolean(),
                        isParentInList = false,
                        filterState = FilterState.UNCHECKED
                    )
                )
                finalList.add(
                    GroupFilterBody(
                        id = it.parentId,
                        itemId = it.id,
                        parentId = groupId,
                        title = it.name,
                        isGroup = false,
                        hasChildren = hasChildren,
                        hasUsers = it.hasUsers.toBoolean(),
                        isParentInList = false,
                        filterState = FilterState.UNCHECKED
                    )
                )
            } else {
                finalList.add(
                    GroupFilterBody(
                        id = it.parentId,
                        itemId = it.id,
                        parentId = groupId,
                        title = it.name,
                        isGroup = false,
                        hasChildren = hasChildren,
                        hasUsers = it.hasUsers.toBoolean(),
                        isParentInList = false,
                        filterState = FilterState.UNCHECKED
                    )
                )
            }
        }
        // Every entry built above has parentId = groupId, so addChildRecursively can only match a
        // node whose id equals groupId.
        initList = finalList
    }

    suspend fun build() {
        init()
        if (initList.isEmpty()){
            return
        }
        // If no root matches, parent is null, nothing is attached, and initList stays filled.
        addChildRecursively(getCurrentRoot())
    }

    // Moves matching items from initList into the tree one at a time, restarting from the current root after each move
    private fun addChildRecursively(parent: MultiTreeNode<GroupFilterBody>?) {
        if (initList.isEmpty()) return
        parent?.forEach { body ->
            if (initList.isEmpty()) return@forEach
            for (initItem in initList) {
                if (body.data().id == initItem.parentId) {
                    // A node flagged isParentInList receives nothing, but the break below still
                    // ends the scan for it.
                    if (body?.data()?.isParentInList == false) {
                        // find returns the same first item the loop matched. After it is removed,
                        // the scan restarts from the root, so each recursion level moves exactly
                        // one entry.
                        body.add(MultiTreeNode(initList.find { it.parentId == body.data().id }))
                        initList.remove(initList.find { it.parentId == body.data().id })
                        addChildRecursively(getCurrentRoot())
                    }
                    break
                }
            }

        }
    }

    /**
     * Formats the users-in-group resource string with the group name. It is the title of the extra
     * isGroup entries built in init.
     */
    private fun getParentInListName(name: String?): String?{
        return context.string(MyTeamResources.string.common_users_in_group_s_text, arrayOf(name))
    }
}
