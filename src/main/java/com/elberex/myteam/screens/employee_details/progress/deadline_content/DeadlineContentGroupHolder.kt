/*
 * Binds the group of items with a passing deadline. The group data goes straight into a
 * DeadlineContentAdapter, and a title click reports the whole widget to the presenter.
 */
package com.elberex.myteam.screens.employee_details.progress.deadline_content

import android.view.View
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.results_widget.WidgetListComponentData
import com.elberex.myteam.screens.employee_details.profile.BaseProfileMainPresenter
import com.elberex.myteam.screens.employee_details.progress.WidgetGroupHolder

class DeadlineContentGroupHolder(
  view: View,
  presenter: BaseProfileMainPresenter<*, *, *, *, *>,
  scrollListener: HorizontalScrollListener.ScrollEventListener
) : WidgetGroupHolder<DeadlineContentAdapter, WidgetListComponentData>(view, presenter, scrollListener) {
  override fun onWidgetClick() {
    // Uses the same key as an item click but passes a null id, which marks this as a click on the
    // whole group.
    presenter.onWidgetClick("entities_with_passing_date", null, actualData)
  }

  override fun setItems(items: WidgetListComponentData) {
    // WidgetListComponentData is assigned as the adapter's List<ComponentData>, which replaces the
    // rows and triggers a full redraw.
    adapter.data = items
  }

  override fun createAdapter(): DeadlineContentAdapter {
    return DeadlineContentAdapter(presenter)
  }
}
