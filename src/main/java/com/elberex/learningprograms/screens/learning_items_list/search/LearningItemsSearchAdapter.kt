/*
 * Search results shown as an expandable list: LearningSearchGroupUiModel section headers, each
 * followed by its LearningSearchModel rows. The groups map is handed to ExpandableListAdapter, and
 * visibleItems is the flat list of rows that positions index into. set replaces the results,
 * orders the sections by type and collapses everything; add merges more sections into the current
 * ones. A header's expand button toggles its section through onExpandClickListener and reports
 * Action.Group; item rows report Action.Item. The configured minimum section count decides how
 * many items a section needs before it can expand.
 */
package com.elberex.learningprograms.screens.learning_items_list.search

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.gone
import com.elberex.core.setImage
import com.elberex.core.visible
import com.elberex.core.app.BaseApp
import com.elberex.core.data.components.ExpandClickListener
import com.elberex.core.providers.ContentIconProvider
import com.elberex.core.screens.empty.EmptyPresenter
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.view.SuccessIndicatorComponentView
import com.elberex.core.view.adapters.expandable.ExpandableListAdapter
import com.elberex.core.view.adapters.expandable.ExpandableViewHolder
import com.elberex.learning_programs.R
import com.elberex.learningprograms.data.models.LearningSearchModel
import com.elberex.learningprograms.screens.learning_items_list.model.LearningSearchGroupUiModel

class LearningItemsSearchAdapter(
    private val iconProvider: ContentIconProvider,
    private val onItemClickListener: (Action) -> Unit
) : ExpandableListAdapter<EmptyPresenter, Any, Any>(EmptyPresenter()) {

    /**
     * Fetched from the application assembly when the adapter is built, so BaseApp must already be
     * set up.
     */
    private val configurationManager: ConfigurationManager = BaseApp.getApplication()
        .assembly.getInstance(ConfigurationManager::class.java)

    /**
     * The flag is the header's state before the click: an expanded section collapses and a
     * collapsed one expands.
     */
    private val onExpandClickListener = object : ExpandClickListener {
        override fun onExpandClick(expanded: Boolean, position: Int) {
            if (expanded) {
                collapseGroup(position)
            } else {
                expandGroup(position)
            }
        }
    }

    init {
        // Stable ids are turned on, empty groups are dropped, and the configured minimum section
        // count becomes the minimal number of visible items.
        setHasStableIds(true)
        setRemoveEmptyGroups(true)
        setMinimalVisibleItems(configurationManager.configuration.minSectionCount)
    }

    /**
     * The expanded state is cleared before new results are shown. Keys are sorted by group type
     * through a comparator, so two groups with the same type count as one key and the later list
     * replaces the earlier one. Keys that are not groups all compare as null and sort first.
     */
    override fun set(data: Map<Any, List<Any>>) {
        setExpandedItems(emptyList())
        // groups are ordered by their section type
        super.set(data.toSortedMap(compareBy { (it as? LearningSearchGroupUiModel)?.type }))
    }

    /**
     * Merges into the current groups without clearing the expanded state or sorting. A key equal
     * to an existing group replaces that group's list, and new keys go after the existing ones in
     * the merged map.
     */
    fun add(items: Map<LearningSearchGroupUiModel, List<LearningSearchModel>>) {
        val unitedMap = groups.toMutableMap().apply {
            putAll(items)
        }
        super.set(unitedMap)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
        presenter: EmptyPresenter
    ): ExpandableViewHolder<EmptyPresenter> {
        return when (viewType) {
            GROUP -> {
                val itemView = inflateView(parent, R.layout.item_search_group_holder)
                // The row is looked up at click time, and getOrNull plus the safe cast ignore
                // stale or non-header positions.
                SearchGroupHolder(itemView, onExpandClickListener) {
                    (visibleItems.getOrNull(it.bindingAdapterPosition) as? LearningSearchGroupUiModel)?.also { model ->
                        onItemClickListener.invoke(Action.Group(model.type))
                    }
                }
            }
            else -> {
                val itemView = inflateView(parent, R.layout.item_material)
                // Same click-time lookup as the header callback; only LearningSearchModel rows
                // produce Action.Item.
                MaterialItemHolder(itemView, iconProvider) {
                    (visibleItems.getOrNull(it.bindingAdapterPosition) as? LearningSearchModel)?.also {
                        onItemClickListener.invoke(Action.Item(it))
                    }
                }
            }
        }
    }

    /**
     * Every row that is not a section header is drawn as an item row.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is LearningSearchGroupUiModel -> GROUP
            else -> ITEM
        }
    }

    /**
     * Only headers whose count exceeds minimalCount can expand. With minimalCount 3, a section of
     * 5 can expand and a section of 3 cannot.
     */
    override fun canExpand(position: Int): Boolean {
        return visibleItems[position].let {
            it is LearningSearchGroupUiModel && it.count > minimalCount
        }
    }

    class SearchGroupHolder(
        view: View,
        expandClickListenerListener: ExpandClickListener,
        listener: (SearchGroupHolder) -> Unit
    ) : ExpandableViewHolder<EmptyPresenter>(view, EmptyPresenter()) {

        private val title: TextView by lazy { view.findViewById(R.id.group_title) }
        private val expand: TextView by lazy { view.findViewById(R.id.expand) }

        init {
            expand.setOnClickListener {
                // The toggle is requested first. The group action is then reported only if the
                // holder's isExpanded reads false at that point.
                expandClickListenerListener.onExpandClick(isExpanded, bindingAdapterPosition)
                if (!isExpanded) {
                    listener.invoke(this)
                }
            }
        }

        /**
         * The title comes from the section type: "trajectory" and "learning_programs" have their
         * own strings, and every other type uses the generic material title.
         */
        override fun refreshState(actualData: Any) {
            (actualData as? LearningSearchGroupUiModel)?.also { item ->
                title.text = itemView.context.getString(
                    when (item.type) {
                        "trajectory" -> R.string.common_lm_default_section_title
                        "learning_programs" -> R.string.common_learning_journeys_text
                        else -> R.string.common_search_learn_material_section_title
                    }
                )
                // INVISIBLE rather than GONE keeps the button's space, so headers line up whether
                // or not they can expand.
                if (canExpand()) {
                    expand.visibility = View.VISIBLE
                    if (isExpanded) {
                        expand.text = itemView.context.getString(R.string.common_hide_full_description_text)
                    } else {
                        expand.text = itemView.context.getString(R.string.common_expand_button)
                    }
                } else {
                    expand.visibility = View.INVISIBLE
                }
            }
        }

    }

    class MaterialItemHolder(
        view: View,
        private val iconProvider: ContentIconProvider,
        listener: (MaterialItemHolder) -> Unit
    ) : ExpandableViewHolder<EmptyPresenter>(view, EmptyPresenter()) {

        private val image = view.findViewById<ImageView>(R.id.image)
        private val title = view.findViewById<TextView>(R.id.title)
        private val description = view.findViewById<TextView>(R.id.description)
        private val arrow = view.findViewById<View>(R.id.arrow)
        private val status = view.findViewById<SuccessIndicatorComponentView>(R.id.status)
        private val lock = view.findViewById<View>(R.id.lock)
        private val content = view.findViewById<View>(R.id.content)
        private val statusContainer: LinearLayout = view.findViewById(R.id.status_container)
        private val leftsideStatus: View = view.findViewById(R.id.leftside_status_view)

        init {
            itemView.setOnClickListener { listener.invoke(this) }
        }

        override fun refreshState(actualData: Any) {
            (actualData as? LearningSearchModel)?.also { item ->
                val icon = iconProvider.getIconWide(item.type)
                image.setImage(item.image, icon)
                // The container is hidden and emptied on each bind so a reused holder does not
                // keep views from its previous item.
                statusContainer.visibility = View.GONE
                statusContainer.removeAllViews()
                title.text = item.title
                if (item.description.isNotEmpty()) {
                    description.visibility = View.VISIBLE
                    description.text = item.description
                } else {
                    description.visibility = View.GONE
                }
                // A locked row shows a lock instead of the arrow and fades its content to half
                // opacity. It stays clickable, because the click listener is on itemView.
                if (item.isLocked) {
                    arrow.visibility = View.GONE
                    lock.visibility = View.VISIBLE
                    content.alpha = 0.5f
                } else {
                    arrow.visibility = View.VISIBLE
                    lock.visibility = View.GONE
                    content.alpha = 1f
                }

                // The side marker shows only for items in progress.
                if(item.status == StatusMaterial.IN_PROGRESS) {
                    leftsideStatus.visibility = View.VISIBLE
                } else {
                    leftsideStatus.visibility = View.GONE
                }

                status.clear()
                // isNew overrides the item's own status. NONE hides the indicator. Other statuses
                // without a case in addStatus leave it cleared but visible.
                val value = if (item.isNew) StatusMaterial.NEW else item.status
                if (value != StatusMaterial.NONE) {
                    addStatus(value)
                    status.visible()
                } else {
                    status.gone()
                }
            }
        }

        private fun addStatus(value: StatusMaterial) {
            when (value) {
                StatusMaterial.SUCCESS -> status.setSuccess()
                StatusMaterial.FAILURE -> status.setFailure()
                StatusMaterial.NEW -> status.setNew()
                StatusMaterial.IN_PROGRESS -> status.setInProgress()
                else -> Unit
            }
        }

    }


    /**
     * Tells the click handler which kind of row was tapped: a header carries its section type, an
     * item row carries its model.
     */
    sealed class Action {
        class Group(val type: String) : Action()
        class Item(val item: LearningSearchModel) : Action()
    }

    companion object {
        /**
         * View types returned by getItemViewType and matched in onCreateViewHolder.
         */
        const val GROUP = 1
        const val ITEM = 2
    }

}
