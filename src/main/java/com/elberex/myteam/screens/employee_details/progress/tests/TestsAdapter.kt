/*
 * Supplies TestHolder rows for the Test items held in the tests array. The list adapter base reads
 * the count and items by position from that array. Each row is inflated from the
 * material_holder_ds layout and given the adapter's presenter.
 */
package com.elberex.myteam.screens.employee_details.progress.tests

import android.view.ViewGroup
import com.elberex.core.R_2 as CoreResources
import com.elberex.core.view.results_widget.Test
import com.elberex.myteam.screens.employee_details.profile.BaseProfileMainPresenter
import com.elberex.screens.android.screen.list.ListAdapter

class TestsAdapter(presenter: BaseProfileMainPresenter<*, *, *, *, *>) :
        ListAdapter<BaseProfileMainPresenter<*, *, *, *, *>, Test, TestHolder>(
                presenter
        ) {
    var tests: Array<Test> = emptyArray()
        set(value) {
            field = value
            // Only assigning a new array triggers a full redraw; changing elements in place does
            // not notify the list.
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(
            parent: ViewGroup,
            type: Int,
            presenter: BaseProfileMainPresenter<*, *, *, *, *>
    ): TestHolder {
        val view = inflateView(parent, CoreResources.layout.material_holder_ds)
        return TestHolder(view, presenter)
    }

    override fun getItemCount(): Int {
        return tests.size
    }

    override fun getItem(position: Int): Test {
        return tests[position]
    }
}
