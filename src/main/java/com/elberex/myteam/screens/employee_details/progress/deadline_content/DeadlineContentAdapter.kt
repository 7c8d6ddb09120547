/*
 * Backs the horizontal list of a deadline widget with a plain list of components. Every item is
 * drawn by a DeadlineContentItemHolder.
 */
package com.elberex.myteam.screens.employee_details.progress.deadline_content

import android.view.ViewGroup
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.myteam.screens.employee_details.profile.BaseProfileMainPresenter
import com.elberex.screens.android.screen.list.ListAdapter
import com.elberex.screens.android.screen.list.ScreenViewHolder

class DeadlineContentAdapter(
  presenter: BaseProfileMainPresenter<*, *, *, *, *>
) : ListAdapter<BaseProfileMainPresenter<*, *, *, *, *>, ComponentData, ScreenViewHolder<ComponentData, BaseProfileMainPresenter<*, *, *, *, *>>>(
  presenter
) {

  /**
   * Any assignment, even of an identical list, redraws every row, because no diffing is done.
   */
  var data = emptyList<ComponentData>()
    set(value) {
      field = value
      notifyDataSetChanged()
    }

  /**
   * The view type is ignored, so every row uses the same material layout and holder.
   */
  override fun onCreateViewHolder(
    parent: ViewGroup?,
    type: Int,
    presenter: BaseProfileMainPresenter<*, *, *, *, *>
  ): ScreenViewHolder<ComponentData, BaseProfileMainPresenter<*, *, *, *, *>> =
    DeadlineContentItemHolder(inflateView(parent, R_2.layout.material_holder_ds), presenter)

  /**
   * A position outside 0 until data.size throws IndexOutOfBoundsException.
   */
  override fun getItem(position: Int): ComponentData = data[position]

  override fun getItemCount(): Int = data.size
}
