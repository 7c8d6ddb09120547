/*
 * Holds the team widget group in the profile progress section. Its adapter shows the users from a
 * MyTeamData, and tapping the whole widget reports a "team" click with no ids. The presenter is
 * cast to WidgetClick at click time, so it must implement that interface or the cast throws a
 * ClassCastException.
 */
package com.elberex.myteam.screens.employee_details.progress.my_team

import android.view.View

import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.results_widget.MyTeamData
import com.elberex.myteam.screens.employee_details.profile.BaseProfileMainPresenter
import com.elberex.myteam.screens.employee_details.profile.WidgetClick
import com.elberex.myteam.screens.employee_details.progress.WidgetGroupHolder
import com.elberex.myteam.screens.employee_details.progress.my_team.adapter.MyTeamWidgetAdapter

class MyTeamHolder(
    view: View,
    presenter: BaseProfileMainPresenter<*, *, *, *, *>,
    val isTablet: Boolean,
    scrollListener: HorizontalScrollListener.ScrollEventListener
) : WidgetGroupHolder<MyTeamWidgetAdapter, MyTeamData>(view, presenter, scrollListener) {

    override fun onWidgetClick() = (presenter as WidgetClick).onWidgetClick("team", null, null)

    /**
     * Replaces the adapter's data with the user list on each call.
     */
    override fun setItems(items: MyTeamData) { adapter.data = items.users }

    /**
     * The adapter gets the tablet flag so it can lay its items out to match.
     */
    override fun createAdapter(): MyTeamWidgetAdapter = MyTeamWidgetAdapter(presenter as BaseProfileMainPresenter<*, *, *, *, *>, isTablet)

}
