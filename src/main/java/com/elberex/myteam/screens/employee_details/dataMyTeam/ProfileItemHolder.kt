/*
 * Renders one profile category as a title over a nested list of KeyValue rows, with an
 * expand/roll-up control for long forms and groups. refreshState decides whether the category can
 * collapse and fills the inner FormsAdapter with either the whole list or its first minCount rows.
 * The click handler flips isExpanded, reports it with the adapter position through the expand
 * callback, and swaps the rows. The owning adapter sets isExpanded before binding, so the chosen
 * state survives recycling.
 */
package com.elberex.myteam.screens.employee_details.dataMyTeam

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.R_2
import com.elberex.core.data.ProfileKeys
import com.elberex.core.data.api.KeyValue
import com.elberex.core.view.results_widget.Widget
import com.elberex.core.view.results_widget.WidgetList
import com.elberex.myteam.screens.employee_details.profile.BaseProfileMainPresenter
import com.elberex.screens.android.screen.list.ScreenViewHolder

class ProfileItemHolder(view: View,
                        presenter: BaseProfileMainPresenter<*, *, *, *, *>,
                        private val profileKeys: ProfileKeys,
                        private val minCount: Int,
                        expand: (Int, Boolean) -> Unit,) :
    ScreenViewHolder<Widget, BaseProfileMainPresenter<*, *, *, *, *>>(view, presenter) {

    private val adapter = FormsAdapter(presenter)
    var isExpanded = false
    private val formList: RecyclerView = itemView.findViewById(R_2.id.form_list)
    private val expandView: TextView = itemView.findViewById(R_2.id.expand)
    private lateinit var list: WidgetList<KeyValue>
    private val categoryTitle: TextView = itemView.findViewById(R_2.id.category_title)

    init {
        formList.layoutManager = LinearLayoutManager(view.context)
        formList.adapter = adapter
        // The inner list does not scroll on its own but grows inside the outer list. The divider
        // drawable is applied only when the resource resolves.
        formList.isNestedScrollingEnabled = false
        val decoration = DividerItemDecoration(view.context, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(view.context, R_2.drawable.profile_divider)
        if (drawable != null) {
            decoration.setDrawable(drawable)
        }
        formList.addItemDecoration(decoration)
        expandView.setOnClickListener {
            // Clicks do nothing unless the stored list is longer than minCount, which is the same
            // case in which refreshState shows this control.
            if (list.size > minCount) {
                isExpanded = !isExpanded
                // The new state is reported before the rows change, so the owner can remember it
                // for this position.
                expand(adapterPosition, isExpanded)
                if (isExpanded) {
                    adapter.items = list
                    expandView.setText(R_2.string.common_roll_up_button)
                } else {
                    expandView.setText(R_2.string.common_expand_button)
                    adapter.items = list.subList(0, minCount)
                }
            }
        }
    }

    override fun refreshState(actualData: Widget) {
        // If the data is not a WidgetList, only the title changes and the inner rows keep their
        // previous content.
        categoryTitle.text = actualData.name
        (actualData.data as? WidgetList<KeyValue>)?.let { list ->
            // only forms and groups longer than minCount can be collapsed
            if ((actualData.name == profileKeys.forms || actualData.name == profileKeys.groups) && list.size > minCount) {
                expandView.visibility = View.VISIBLE
                this.list = list
                if (isExpanded) {
                    adapter.items = list
                    expandView.setText(R_2.string.common_roll_up_button)
                } else {
                    expandView.setText(R_2.string.common_expand_button)
                    // For example, with minCount 3 and five rows, subList(0, 3) shows rows 0 to 2.
                    // A list of exactly three rows is not collapsible and takes the else branch
                    // instead.
                    adapter.items = list.subList(0, minCount)
                }
            } else {
                // Categories that cannot collapse show every row and hide the control.
                expandView.visibility = View.GONE
                adapter.items = list
            }
        }
    }
}
