/*
 * Shows one result card per ResultData and picks the card variant from the item's type string.
 * getItemViewType turns that string into an integer code from the companion object, and
 * onCreateViewHolder turns the code back into a MyResultsTrainingHolder.TestType, so the two
 * mappings must stay in step. Replacing items redraws the whole list.
 */
package com.elberex.myteam.screens.employee_details.progress.results.adapter

import android.view.ViewGroup
import com.elberex.core.R_2
import com.elberex.core.view.results_widget.ResultData
import com.elberex.core.view.results_widget.WidgetList
import com.elberex.myteam.screens.employee_details.profile.BaseProfileMainPresenter
import com.elberex.myteam.screens.employee_details.progress.results.holders.MyResultsTrainingHolder
import com.elberex.screens.android.screen.list.ListAdapter
import com.elberex.screens.android.screen.list.ScreenViewHolder

class MyResultsAdapter(
    presenter: BaseProfileMainPresenter<*, *, *, *, *>
) : ListAdapter<BaseProfileMainPresenter<*, *, *, *, *>, ResultData, ScreenViewHolder<ResultData, BaseProfileMainPresenter<*, *, *, *, *>>>(
    presenter
) {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: BaseProfileMainPresenter<*, *, *, *, *>
    ): ScreenViewHolder<ResultData, BaseProfileMainPresenter<*, *, *, *, *>> {
        return MyResultsTrainingHolder(
            inflateView(parent, R_2.layout.item_widget_my_result_training),
            presenter, when (type) {
                tests -> MyResultsTrainingHolder.TestType.TESTS
                interviews -> MyResultsTrainingHolder.TestType.INTERVIEWS
                learningPrograms -> MyResultsTrainingHolder.TestType.LEARNING_PROGRAMS
                events -> MyResultsTrainingHolder.TestType.EVENTS
                all -> MyResultsTrainingHolder.TestType.ALL
                else -> MyResultsTrainingHolder.TestType.TESTS
            }
        )
    }

    override fun getItem(position: Int): ResultData = items[position]

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        // Strings match case-sensitively. For example, "learning_items" gets code 4, which
        // onCreateViewHolder turns into LEARNING_PROGRAMS.
        return when (items[position].type) {
            "tests" -> tests
            "learning_items" -> learningPrograms
            "interviews" -> interviews
            "events" -> events
            "all" -> all
            else -> super.getItemViewType(position)
        }
    }

    /**
     * Assigning a new list calls notifyDataSetChanged, so every card rebinds. Mutating the current
     * list does not refresh the cards.
     */
    var items: WidgetList<ResultData> = WidgetList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * The codes must be distinct so that a type string survives the round trip from
     * getItemViewType to onCreateViewHolder.
     */
    companion object {
        const val tests = 2
        const val interviews = 3
        const val learningPrograms = 4
        const val events = 5
        const val all = 6
    }
}
