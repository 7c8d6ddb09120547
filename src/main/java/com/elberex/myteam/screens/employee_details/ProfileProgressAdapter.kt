/*
 * Turns a list of Widget rows into views for the profile progress screen in two steps. First,
 * getItemViewType turns each widget's type string into an integer code. Then onCreateViewHolder
 * turns that code into a holder built on its own layout. The presenter given to the constructor
 * goes to every holder; the scroll listener goes only to the group-style holders, and isTablet
 * only to MyTeamHolder. Rows come from the items property, which getItem and getItemCount also
 * read.
 */
package com.elberex.myteam.screens.employee_details

import android.view.View
import android.view.ViewGroup

import com.elberex.core.R_2
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.results_widget.Widget
import com.elberex.myteam.screens.employee_details.dataMyTeam.LastActivityHolder
import com.elberex.myteam.screens.employee_details.profile.BaseProfileMainPresenter
import com.elberex.myteam.screens.employee_details.progress.ContinueHolder
import com.elberex.myteam.screens.employee_details.progress.KpiWidgetHolder
import com.elberex.myteam.screens.employee_details.progress.OfflineHolder
import com.elberex.myteam.screens.employee_details.progress.RatingHolder
import com.elberex.myteam.screens.employee_details.progress.RewardsHolder
import com.elberex.myteam.screens.employee_details.progress.SyncHolder
import com.elberex.myteam.screens.employee_details.progress.deadline_content.DeadlineContentGroupHolder
import com.elberex.myteam.screens.employee_details.progress.discover.DiscoversHolder
import com.elberex.myteam.screens.employee_details.progress.favorites.FavoritesHolder
import com.elberex.myteam.screens.employee_details.progress.learning_program.LearningProgramHolder
import com.elberex.myteam.screens.employee_details.progress.month_focus.MonthFocusHolder
import com.elberex.myteam.screens.employee_details.progress.my_team.MyTeamHolder
import com.elberex.myteam.screens.employee_details.progress.results.holders.MyResultsHolder
import com.elberex.myteam.screens.employee_details.progress.tests.TestsHolder
import com.elberex.screens.android.screen.list.ListAdapter
import com.elberex.screens.android.screen.list.ScreenViewHolder

/**
 * Uses the presenter as the shared context for all holders, Widget as the row data, and a
 * presenter-bound ScreenViewHolder as the holder type.
 */
class ProfileProgressAdapter(
    presenter: BaseProfileMainPresenter<*, *, *, *, *>,
    private val scrollListener: HorizontalScrollListener.ScrollEventListener,
    @IsTablet val isTablet: Boolean
) : ListAdapter<BaseProfileMainPresenter<*, *, *, *, *>, Widget, ScreenViewHolder<Widget, BaseProfileMainPresenter<*, *, *, *, *>>>(presenter) {

    /**
     * JvmName makes Java callers see getRows and setRows instead of getItems and setItems.
     * notifyDataSetChanged runs only when the whole list is reassigned. Adding to or removing from
     * the current MutableList in place does not notify, so such edits need their own notification.
     */
    @get:JvmName("getRows") @set:JvmName("setRows")
    var items: MutableList<Widget> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: BaseProfileMainPresenter<*, *, *, *, *>
    ): ScreenViewHolder<Widget, BaseProfileMainPresenter<*, *, *, *, *>> {
        // Each case here must match a code from getItemViewType. A code with no case, or a type
        // string with no code, falls through to the placeholder branch. For example, "badge" maps
        // to 13, which builds a RewardsHolder on item_widget_reward_group.
        return when (type) {
            0 -> {
                RatingHolder(
                    inflateView(parent, R_2.layout.item_widget_rating),
                    presenter
                )
            }
            12 -> {
                KpiWidgetHolder(
                    inflateView(parent, R_2.layout.item_widget_kpi),
                    presenter
                )
            }
            1 -> {
                ContinueHolder(
                    inflateView(parent, R_2.layout.item_widget_button),
                    presenter
                )
            }
            // Several holders share item_widget_group and differ only in their holder class. The
            // ones given scrollListener, such as this one, receive the HorizontalScrollListener
            // events.
            16 -> {
                FavoritesHolder(
                    inflateView(parent, R_2.layout.item_widget_group),
                    presenter,
                    scrollListener
                )
            }
            // Code 99 must stay equal to the value getItemViewType returns for "sync".
            99 -> {
                SyncHolder(
                    inflateView(parent, R_2.layout.item_widget_sync),
                    presenter
                )
            }
            6 -> {
                MonthFocusHolder(
                    inflateView(parent, R_2.layout.item_widget_group),
                    presenter
                )
            }
            // Only this holder is given isTablet; no other holder gets the flag from this adapter.
            2 -> {
                MyTeamHolder(
                    view = inflateView(parent, R_2.layout.item_widget_group),
                    presenter = presenter,
                    scrollListener = scrollListener,
                    isTablet = isTablet
                )
            }
            7 -> {
                MyResultsHolder(
                    inflateView(parent, R_2.layout.item_widget_group),
                    presenter,
                    scrollListener
                )
            }
            4 -> {
                TestsHolder(
                    inflateView(parent, R_2.layout.item_widget_group),
                    presenter,
                    scrollListener
                )
            }
            13 -> {
                RewardsHolder(
                    inflateView(parent, R_2.layout.item_widget_reward_group),
                    presenter,
                    scrollListener
                )
            }
            8 -> {
                DiscoversHolder(
                    inflateView(parent, R_2.layout.item_widget_group),
                    presenter,
                    scrollListener
                )
            }
            14 -> {
                LastActivityHolder(
                    inflateView(parent, R_2.layout.item_widget_last_activity),
                    presenter
                )
            }
            15 -> {
                LearningProgramHolder(inflateView(parent, R_2.layout.item_widget_group), presenter, scrollListener)
            }
            17 -> {
                DeadlineContentGroupHolder(inflateView(parent, R_2.layout.item_widget_group), presenter, scrollListener)
            }
            10 -> {
                OfflineHolder(
                    inflateView(parent, R_2.layout.item_dashboard_offline),
                    presenter
                )
            }
            else -> {
                // Unknown widget types get an empty placeholder view
                object : ScreenViewHolder<Widget, BaseProfileMainPresenter<*, *, *, *, *>>(View(parent.context), presenter){
                    /**
                     * The placeholder is a bare View with no content, and binding does nothing, so
                     * an unrecognised widget takes a row slot but shows nothing.
                     */
                    override fun refreshState(actualData: Widget) {

                    }
                }
            }
        }
    }

    /**
     * Any type string not listed returns -1, which onCreateViewHolder sends to the empty
     * placeholder.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position].type) {
            "rating" -> 0
            "sync" -> 99
            "kpi" -> 12
            "team" -> 2
            "continue_learning" -> 1
            "offline" -> 10
            "results" -> 7
            "month_focus" -> 6
            "discover" -> 8
            "favorites" -> 16
            "test" -> 4
            "badge" -> 13
            "last_activity" -> 14
            "learning_items" -> 15
            "entities_with_passing_date" -> 17
            else -> -1
        }
    }

    /**
     * getItem and getItemCount read the current items list, so both reflect a reassignment at
     * once.
     */
    override fun getItem(position: Int): Widget = items[position]

    override fun getItemCount(): Int = items.size

}
