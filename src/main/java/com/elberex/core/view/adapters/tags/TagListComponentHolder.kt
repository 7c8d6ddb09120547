/*
 * Draws the tag group row in one of two states. When a tag in the bound ListComponent carries
 * IsSelectedComponent, only a label with that tag's title is visible and the inner strip is
 * emptied. Otherwise a horizontal TagsAdapter strip is shown, which can be cut short with an added
 * "more" card. Tapping the label clears the selection and reports OnClearTagClick. Card clicks go
 * through onComponentClick, which records the selection on tag clicks and forwards every event to
 * the parent listener.
 */
package com.elberex.core.view.adapters.tags

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.R_2
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsMoreComponent
import com.elberex.core.data.IsSelectedComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.services.haptics.HapticsService
import com.elberex.core.utils.CoreStringProvider
import com.elberex.core.view.HorizontalScrollListener

class TagListComponentHolder(
    view: View,
    val listener: OnComponentClickListener,
    val horizontalScrollListener: HorizontalScrollListener?,
    val config: TagConfig
) : ComponentHolder(view),
    OnComponentClickListener {

    /**
     * Resolved lazily, so the string provider is only looked up once a "more" card is actually
     * built.
     */
    private val stringProvider: CoreStringProvider by lazy {
        BaseApp.getApplication().assembly.getInstance(CoreStringProvider::class.java)
    }
    private val listView: RecyclerView = view.findViewById(R_2.id.tags_list)
    private val selectedTagView: View = view.findViewById(R_2.id.selected_tag)
    private val selectedTagLabel: TextView = view.findViewById(R_2.id.selected)

    private val adapter = TagsAdapter(this)
    private val hapticsService: HapticsService = BaseApp.getApplication().assembly.getInstance(HapticsService::class.java)

    init {
        listView.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
        listView.adapter = adapter
        // The shared scroll listener is attached only when one was supplied.
        horizontalScrollListener?.let(listView::addOnScrollListener)
        selectedTagView.setOnClickListener {
            // Clears the selection in the inner adapter before the parent is told to redraw.
            adapter.setSelected(null)
            hapticsService.trigger(it)
            listener.onComponentClick(actualData, TagGroupAdapter.OnClearTagClick)
        }
    }

    override fun refreshState(actualData: ComponentData) {
        val list = (actualData.data[ListComponent::class.java] as? ListComponent)?.items.orEmpty()
        // If several tags carry IsSelectedComponent, only the first one in list order is used.
        val selected = list.find { it.contains(IsSelectedComponent) }
        if (selected != null) {
            selectedTagLabel.text = (selected.data[TitleComponent::class.java] as? TitleComponent)?.title
            selectedTagView.visibility = View.VISIBLE
            adapter.setSelected(selected)
            // While a tag is selected, the strip is emptied so only the selected label remains.
            adapter.setItems(emptyList())
        } else {
            adapter.setSelected(null)
            selectedTagLabel.text = null
            selectedTagView.visibility = View.GONE
            val minVisible = config.showMoreMinCount
            // Example: with showMoreMinCount 5 and 8 tags, the strip shows the first 4 tags plus
            // the "more" card, so 5 cards. With exactly 5 tags, the list is shown unchanged.
            if (config.showMoreTag && list.size > minVisible) {
                // Last visible slot is taken by the "more" tag
                val newList = list.take(minVisible - 1) + ComponentData {
                    +TitleComponent(stringProvider.tagsMoreString)
                    +IsMoreComponent
                }
                adapter.setItems(newList)
            } else {
                adapter.setItems(list)
            }
        }
    }

    override fun onComponentClick(item: ComponentData, eventName: String?) {
        if (eventName == TagGroupAdapter.OnTagClick) {
            // Only tag clicks change the selection. "More" and other events are just forwarded.
            adapter.setSelected(item)
        }
        listener.onComponentClick(item, eventName)
    }
}
