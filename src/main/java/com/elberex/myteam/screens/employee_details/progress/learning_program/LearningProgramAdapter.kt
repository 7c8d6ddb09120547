/*
 * Feeds a list of ComponentData into a recycler list, creating one LearningProgramItemHolder per
 * row and handing each the shared presenter. Rows are read from data by position, so getItem and
 * getItemCount agree as long as data is replaced only through its setter.
 */
package com.elberex.myteam.screens.employee_details.progress.learning_program

import android.view.ViewGroup
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.myteam.screens.employee_details.profile.BaseProfileMainPresenter
import com.elberex.screens.android.screen.list.ListAdapter
import com.elberex.screens.android.screen.list.ScreenViewHolder

class LearningProgramAdapter(
    presenter: BaseProfileMainPresenter<*, *, *, *, *>
) : ListAdapter<BaseProfileMainPresenter<*, *, *, *, *>, ComponentData,
        ScreenViewHolder<ComponentData, BaseProfileMainPresenter<*, *, *, *, *>>>(presenter) {

    /**
     * Each reassignment redraws every row through notifyDataSetChanged, with no diffing, so even a
     * one-item change rebinds all visible holders.
     */
    var data: List<ComponentData> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: BaseProfileMainPresenter<*, *, *, *, *>
    ): ScreenViewHolder<ComponentData, BaseProfileMainPresenter<*, *, *, *, *>> {
        // The view type is ignored, so every row gets the same holder and layout.
        return LearningProgramItemHolder(inflateView(parent, R_2.layout.material_holder_ds), presenter)
    }

    override fun getItem(position: Int): ComponentData {
        return data[position]
    }

    override fun getItemCount(): Int {
        return data.size
    }
}
