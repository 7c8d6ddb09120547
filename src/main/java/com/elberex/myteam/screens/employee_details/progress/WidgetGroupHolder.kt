/*
 * Base holder for a titled widget whose items scroll sideways in a nested RecyclerView. Subclasses
 * supply the adapter, the item binding and the title-click action. On each bind, refreshState
 * hands the widget's data to setItems, sets the title and sizes the view cache. An optional scroll
 * listener reports horizontal scrolling.
 */
package com.elberex.myteam.screens.employee_details.progress

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.R_2
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.results_widget.Widget
import com.elberex.core.view.results_widget.WidgetData
import com.elberex.myteam.screens.employee_details.profile.BaseProfileMainPresenter
import com.elberex.screens.android.screen.list.ListAdapter
import com.elberex.screens.android.screen.list.ScreenViewHolder

abstract class WidgetGroupHolder<A : ListAdapter<*, *, *>, D : WidgetData>(
  view: View,
  presenter: BaseProfileMainPresenter<*, *, *, *, *>,
  private val scrollListener: HorizontalScrollListener.ScrollEventListener? = null,
) : ScreenViewHolder<Widget, BaseProfileMainPresenter<*, *, *, *, *>>(view, presenter) {

  private val list by lazy { itemView.findViewById<RecyclerView>(R_2.id.list) }
  private val title by lazy { itemView.findViewById<TextView>(R_2.id.title) }
  /**
   * Built on first access through createAdapter and attached to the list, normally during the
   * first setItems call.
   */
  protected val adapter by lazy { (if (list.adapter == null) createAdapter() else null).also { list.adapter = it } as A }

  init {
    // Reading title and list here runs their lazy lookups, so both views exist before any bind.
    title.setOnClickListener { onWidgetClick() }
    // Turning off nested scrolling keeps the inner list from passing scroll gestures to the outer
    // list.
    list.isNestedScrollingEnabled = false
    list.layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)

    if (scrollListener != null) {
      list.addOnScrollListener(HorizontalScrollListener(scrollListener))
    }
  }

  override fun refreshState(actualData: Widget) {
    // The widget's data is cast to D unchecked, so it has to match the subclass's type argument.
    setItems(actualData.data as D)
    title.text = actualData.name
    // A cache as large as the item count keeps every card bound once it has been scrolled past,
    // rather than rebinding it.
    list.setItemViewCacheSize(adapter.itemCount)
  }

  abstract fun onWidgetClick()

  abstract fun setItems(items: D)

  abstract fun createAdapter(): A
}
