/*
 * Loads the employee filter one level at a time from the API, turns each level into rows, and
 * keeps the manager's choices in the two session tree repositories. getFilters picks the level
 * from its arguments, and each loader records what it listed in the interactor's own maps: the
 * root group of each group, the values of the current question's answers, and the ids on each
 * group level. The toggle, state and select-all calls get only a row or an id, so they rely on
 * those maps to find the tree node. A level must therefore be loaded before its rows are toggled,
 * checked for state or selected. getUserCount sends both trees as they stand.
 */
package com.elberex.myteam.screens.employees_filter

import android.content.Context
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.CountComponent
import com.elberex.core.data.FilterState
import com.elberex.core.data.HasChildrenComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeIdComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.services.ErrorChecker
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.string
import com.elberex.core.toBoolean
import com.elberex.core.utils.tree_structure.TreeNode
import com.elberex.core.utils.tree_structure.multinode.MultiTreeNode
import com.elberex.myteam.MyTeamResources
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.screens.employees_filter.EmployeesFilterPresenter.StateSelection
import com.elberex.myteam.screens.employees_filter.filters_repositories.helpers.BuildGroupTreeHelper
import com.elberex.myteam.screens.employees_filter.filters_repositories.repository.form.FormFilterRepository
import com.elberex.myteam.screens.employees_filter.filters_repositories.repository.form.FormFilterRepository.FormFilterBody
import com.elberex.myteam.screens.employees_filter.filters_repositories.repository.group.GroupFilterRepository
import com.elberex.myteam.screens.employees_filter.filters_repositories.repository.group.GroupFilterRepository.GroupFilterBody
import com.elberex.myteam.services.MyTeamApiService
import com.elberex.myteam.services.dtos.filter.MyTeamFilterItemResponse
import com.elberex.myteam.services.dtos.filter.MyTeamFilterResponse
import com.elberex.screens.types.base.interactor.Interactor

/**
 * The employee filter's levels and selection. The root level lists the group types and the form
 * questions (typeId 3); a group level lists the groups of one group type or group, a form level
 * the answers of one question (typeId 1). What is checked lives in the session's
 * [FormFilterRepository] (root → question → answers) and [GroupFilterRepository] (root → root group
 * → its groups, built by [BuildGroupTreeHelper] when the root group is first opened).
 */
internal class EmployeesFilterInteractor : Interactor() {

    /**
     * Each dependency is resolved from the application's assembly once, when the interactor is
     * built.
     */
    private val apiService = BaseApp.application.assembly.getInstance(MyTeamApiService::class.java)
    private val formRepository = BaseApp.application.assembly.getInstance(FormFilterRepository::class.java)
    private val groupRepository = BaseApp.application.assembly.getInstance(GroupFilterRepository::class.java)
    private val networkStateProvider = BaseApp.application.assembly.getInstance(NetworkStateProvider::class.java)
    private val errorChecker = BaseApp.application.assembly.getInstance(ErrorChecker::class.java)
    private val context = BaseApp.application.assembly.getInstance(Context::class.java)

    /** A listed group's id → the root group (group type) it is under. */
    private val rootOfGroup = mutableMapOf<Int, Int>()

    /** The question whose answers are listed, and those answers' values by title. */
    private var currentQuestionId: Int? = null
    private val answerValues = mutableMapOf<String, String?>()

    /** The items listed on each group level (by its group id), for select all / reset. */
    private val levelItems = mutableMapOf<Int, MutableList<Int>>()

    fun isOnline() = networkStateProvider.isConnected()

    /**
     * The branch order matters: a null groupId means the root whatever groupType is, and any type
     * other than TYPE_FORM, null included, goes to the group loader.
     */
    suspend fun getFilters(
        page: Int, parentId: ParentId, groupId: Int?, groupType: String?, searchQuery: String?
    ): List<ComponentData> = when {
        groupId == null -> getRoot(parentId)
        groupType == TYPE_FORM -> getFormAnswers(page, parentId, groupId, searchQuery)
        else -> getGroups(page, parentId, groupId, groupType, searchQuery)
    }

    private suspend fun getRoot(parentId: ParentId): List<ComponentData> {
        // The response goes through checkError before success is read; when success is null both
        // lists are empty and the root gives no sections.
        val filters = apiService.getFilters(parentId).also(errorChecker::checkError).success
        val groups = filters?.groups.orEmpty().map { rootItem(it, TYPE_GROUP) }
        val forms = filters?.forms.orEmpty().map { rootItem(it, TYPE_FORM) }
        // A group type listed at the root maps to itself, so getGroups treats it as its own root
        // when it is opened.
        groups.forEach { item -> item.id()?.let { rootOfGroup[it] = it } }
        // Only non-empty sections are kept, groups before forms, and the last one kept carries a
        // count of 1, the same component the paged levels fill with their page count. For example,
        // with no groups and two questions, the one forms section gets it.
        return listOf(
            MyTeamResources.string.myteam_filter_groups_title_text to groups,
            MyTeamResources.string.myteam_filter_forms_title_text to forms
        ).filter { it.second.isNotEmpty() }
            .map { (title, items) -> section(context.string(title), items) }
            .also { it.lastOrNull()?.plusAssign(CountComponent(1, "")) }
    }

    private suspend fun getGroups(
        page: Int, parentId: ParentId, groupId: Int, groupType: String?, searchQuery: String?
    ): List<ComponentData> {
        // A group id not seen before is taken as its own root and recorded, so a level opened
        // without the root listing still has a tree to work in.
        val rootId = rootOfGroup[groupId] ?: groupId.also { rootOfGroup[it] = it }
        // rootGroupNode creates and attaches an empty root node when none exists; while that node
        // is a leaf the helper builds its groups, so this happens once per root until the
        // repository is cleared.
        val rootNode = rootGroupNode(rootId)
        if (rootNode.isLeaf()) BuildGroupTreeHelper(rootId, parentId).build()
        val response = apiService.getFilterGroupItems(page, parentId, groupId, groupType, searchQuery)
            .also(errorChecker::checkError)
        val items = response.data?.items.orEmpty().map { dto ->
            dto.id?.let { rootOfGroup[it] = rootId }
            item(dto, TYPE_GROUP)
        }
        // The level's id list restarts on page 1 (or lower) and grows on later pages, so select
        // all and reset cover every page loaded so far and nothing more.
        val level = levelItems.getOrPut(groupId) { mutableListOf() }
        if (page <= 1) level.clear()
        items.forEach { item -> item.id()?.let(level::add) }
        // Without meta the page count is taken as 1.
        return listOf(section(null, items).apply { this += (CountComponent((response.meta?.pageCount ?: 1).toLong(), "")) })
    }

    private suspend fun getFormAnswers(
        page: Int, parentId: ParentId, questionId: Int, searchQuery: String?
    ): List<ComponentData> {
        // The answer values are cleared only when the question changes, so paging or searching
        // within one question adds to them.
        if (currentQuestionId != questionId) answerValues.clear()
        currentQuestionId = questionId
        val response = apiService.getFilterForm(page, parentId, questionId, searchQuery).also(errorChecker::checkError)
        val answers = response.data?.items.orEmpty()
        // Answers without a name are skipped; a null value falls back to the name, so an answer
        // named "Yes" with no value maps "Yes" to "Yes".
        answers.forEach { dto -> dto.name?.let { answerValues[it] = dto.value ?: it } }
        return listOf(section(null, answers.map { item(it.copyAsAnswer(), TYPE_FORM) })
            .apply { this += (CountComponent((response.meta?.pageCount ?: 1).toLong(), "")) })
    }

    /**
     * Both whole trees are sent; a missing success body counts as 0 employees.
     */
    suspend fun getUserCount(parentId: ParentId): Int =
        apiService.getUsersCount(parentId, formRepository.fetch(), groupRepository.fetch())
            .also(errorChecker::checkError).success?.count ?: 0

    /** Checks an unchecked item and unchecks a checked one. */
    fun toggleItem(item: ComponentData) {
        // Rows are told apart by their type string; a row with neither type is ignored.
        val id = item.id()
        when (item.type()) {
            TYPE_FORM -> {
                // An answer is matched by its title under the current question. Nothing happens
                // without a title or before any question's answers were listed.
                val title = (item.data[TitleComponent::class.java] as? TitleComponent)?.title ?: return
                val question = questionNode(currentQuestionId ?: return)
                // An answer tapped for the first time is added unchecked, with the value recorded
                // for its title, and the toggle below then checks it.
                val answer = question.children().firstOrNull { it.data().title == title }
                    ?: MultiTreeNode(FormFilterBody(id, title, answerValues[title], FilterState.UNCHECKED)).also { question.add(it) }
                answer.data().state = answer.data().state.toggled()
            }
            TYPE_GROUP -> {
                // A group can be toggled only when it was listed (so its root is known) and its
                // root group's node holds it; otherwise the tap changes nothing.
                val node = groupNode(id ?: return) ?: return
                node.data().state = node.data().state.toggled()
            }
        }
    }

    /**
     * Reports UNCHECKED when no question is open or the answer has no node yet.
     */
    fun getStateFormItem(title: String?): FilterState =
        currentQuestionId?.let { questionNode(it) }?.children()?.firstOrNull { it.data().title == title }?.data()?.state
            ?: FilterState.UNCHECKED

    /**
     * A root question row shows as checked when any of its answers is checked.
     */
    fun getStateRootForm(id: Int): FilterState = if (hasSelectedForm(id)) FilterState.CHECKED else FilterState.UNCHECKED

    fun getStateGroupItem(data: ComponentData): FilterState =
        data.id()?.let { groupNode(it) }?.data()?.state ?: FilterState.UNCHECKED

    /**
     * A root group row shows as checked when any node its subtree yields is checked, not only when
     * the whole subtree is.
     */
    fun getStateRootGroup(id: Int): FilterState =
        if (findRootGroupNode(id)?.any { it.data().state == FilterState.CHECKED } == true) FilterState.CHECKED
        else FilterState.UNCHECKED

    /**
     * Only the question's direct children, its answers, are looked at.
     */
    fun hasSelectedForm(groupId: Int?): Boolean =
        formRepository.fetch().children().firstOrNull { it.data().id == groupId }
            ?.children()?.any { it.data().state == FilterState.CHECKED } == true

    fun hasFilters(): Boolean = formRepository.hasSelectedItems() || groupRepository.hasSelectedItems()

    fun getStateSelection(groupId: Int?): StateSelection {
        // Items whose node cannot be found count as unchecked.
        val states = levelItems[groupId].orEmpty().map { groupNode(it)?.data()?.state ?: FilterState.UNCHECKED }
        return when {
            // ALL_SELECTED needs at least one item, while an empty level falls through to
            // ALL_UNSELECTED. For example, [CHECKED, UNCHECKED] gives INTERMEDIATE.
            states.isNotEmpty() && states.all { it == FilterState.CHECKED } -> StateSelection.ALL_SELECTED
            states.none { it == FilterState.CHECKED } -> StateSelection.ALL_UNSELECTED
            else -> StateSelection.INTERMEDIATE
        }
    }

    /**
     * Only items listed on that level change, and a null id matches no level.
     */
    fun selectAll(groupId: Int?) = setLevelState(groupId, FilterState.CHECKED)

    fun resetAll(groupId: Int?) = setLevelState(groupId, FilterState.UNCHECKED)

    /** Unchecks every answer of a question, or every group under the root group of [id]. */
    fun uncheckFiltersFromRootForm(id: Int?, type: String?) {
        when (type) {
            // For a question the whole subtree is unchecked, the question node included; for
            // anything else the id is mapped to its root first, so a nested group's id clears its
            // whole root group.
            TYPE_FORM -> formRepository.fetch().children().firstOrNull { it.data().id == id }
                ?.forEach { it.data().state = FilterState.UNCHECKED }
            else -> id?.let { findRootGroupNode(rootOfGroup[it] ?: it) }?.forEach { it.data().state = FilterState.UNCHECKED }
        }
    }

    /**
     * Only the trees are replaced; the interactor's maps stay. Rows listed before the reset read
     * as unchecked and cannot be toggled until their level is loaded again, which rebuilds the
     * root group.
     */
    fun resetFilters() {
        formRepository.clear()
        groupRepository.clear()
    }

    private fun setLevelState(groupId: Int?, state: FilterState) {
        levelItems[groupId].orEmpty().forEach { id -> groupNode(id)?.data()?.state = state }
    }

    /** The node of a listed group: its "users of the group" entry when it has one, else its entry. */
    private fun groupNode(id: Int): TreeNode<GroupFilterBody>? {
        // Only the root group node's direct children are searched, matched by itemId rather than
        // id, and several may share one itemId.
        val nodes = findRootGroupNode(rootOfGroup[id] ?: return null)?.children()?.filter { it.data().itemId == id }
        return nodes?.firstOrNull { it.data().isGroup } ?: nodes?.firstOrNull()
    }

    private fun findRootGroupNode(rootId: Int): TreeNode<GroupFilterBody>? =
        groupRepository.fetch().children().firstOrNull { it.data().id == rootId }

    /**
     * The placeholder root uses rootId as both id and itemId and is attached at once, so later
     * lookups find it and getGroups sees it as a leaf to build.
     */
    private fun rootGroupNode(rootId: Int): TreeNode<GroupFilterBody> = findRootGroupNode(rootId)
        ?: MultiTreeNode(GroupFilterBody(rootId, rootId, null, null, false, true, null, false, FilterState.UNCHECKED))
            .also { groupRepository.fetch().add(it) }

    /**
     * Questions are created on demand the same way, unchecked and with no title or value.
     */
    private fun questionNode(questionId: Int): TreeNode<FormFilterBody> =
        formRepository.fetch().children().firstOrNull { it.data().id == questionId }
            ?: MultiTreeNode(FormFilterBody(questionId, null, null, FilterState.UNCHECKED))
                .also { formRepository.fetch().add(it) }

    /**
     * Any state other than CHECKED becomes CHECKED.
     */
    private fun FilterState.toggled() = if (this == FilterState.CHECKED) FilterState.UNCHECKED else FilterState.CHECKED

    private fun ComponentData.id() = (data[IdComponent::class.java] as? IdComponent)?.id

    private fun ComponentData.type() = (data[TypeStringComponent::class.java] as? TypeStringComponent)?.type

    private fun MyTeamFilterItemResponse.ItemDto.copyAsAnswer() = MyTeamFilterItemResponse.ItemDto(id, name, value, type, 0)

    /**
     * Root rows carry TYPE_ID_ROOT (3) and item rows TYPE_ID_ITEM (1), which the list uses to tell
     * the levels' rows apart.
     */
    private fun rootItem(dto: MyTeamFilterResponse.FilterDto, type: String) = ComponentData(
        IdComponent(dto.id), TitleComponent(dto.name.orEmpty()), TypeStringComponent(type), TypeIdComponent(TYPE_ID_ROOT)
    )

    /**
     * HasChildrenComponent is added only when the item's hasChildren flag converts to true.
     */
    private fun item(dto: MyTeamFilterItemResponse.ItemDto, type: String) = ComponentData(
        IdComponent(dto.id), TitleComponent(dto.name.orEmpty()), TypeStringComponent(type), TypeIdComponent(TYPE_ID_ITEM)
    ).apply { if (dto.hasChildren.toBoolean()) this += HasChildrenComponent }

    /** A titled (or untitled) group of rows: the adapter shows the title, then the rows. */
    private fun section(title: String?, items: List<ComponentData>) = ComponentData(ListComponent(items))
        .apply { title?.let { this += TitleComponent(it) } }

    companion object {
        const val TYPE_FORM = "type_form"
        const val TYPE_GROUP = "type_group"
        const val TYPE_ID_ITEM = 1
        const val TYPE_ID_ROOT = 3
    }
}
