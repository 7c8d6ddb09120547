/*
 * Binds the favorites widget of a profile. setItems passes the widget's row list to the adapter
 * from createAdapter, and a click on the widget reaches the profile presenter as a "favorites"
 * widget click.
 */
package com.elberex.myteam.screens.employee_details.progress.favorites

import android.view.View
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.results_widget.WidgetListComponentData
import com.elberex.myteam.screens.employee_details.profile.BaseProfileMainPresenter
import com.elberex.myteam.screens.employee_details.progress.WidgetGroupHolder

/**
 * The favorites widget of a profile: a titled horizontal row of favorite cards; the title opens
 * the favorites.
 */
class FavoritesHolder(
    view: View,
    presenter: BaseProfileMainPresenter<*, *, *, *, *>,
    scrollListener: HorizontalScrollListener.ScrollEventListener
) : WidgetGroupHolder<FavoritesAdapter, WidgetListComponentData>(view, presenter, scrollListener) {

    override fun onWidgetClick() {
        // No id is sent, and the argument repeats the type "favorites".
        presenter.onWidgetClick("favorites", null, "favorites")
    }

    override fun setItems(items: WidgetListComponentData) {
        adapter.setItems(items.items)
    }

    /**
     * The adapter gets the presenter, so clicks on its cards can reach the same presenter.
     */
    override fun createAdapter(): FavoritesAdapter = FavoritesAdapter(presenter)
}
