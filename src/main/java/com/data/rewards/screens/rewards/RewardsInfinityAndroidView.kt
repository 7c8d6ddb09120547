/*
 * Pager screen for rewards with an actions button and a shimmer placeholder layout. The title
 * follows presenter.arguments.details: 1 gives the award title, 2 the warn title and any other
 * value the badges title. While progress shows, the placeholder replaces the list, and hiding
 * progress swaps them back.
 */
package com.data.rewards.screens.rewards

import android.view.View
import com.elberex.core.R_2
import com.elberex.core.bind
import com.elberex.core.screens.InfinityPagerView
import com.elberex.core.services.Notifier
import javax.inject.Inject

class RewardsInfinityAndroidView @Inject constructor(
) : InfinityPagerView<RewardsInfinityPresenter>() {

    override fun bindView(view: View) {
        super.bindView(view)
        view.findViewById<View>(R_2.id.actions).setOnClickListener { presenter.onFabClick() }
    }

    override fun getLayoutId() = R_2.layout.screen_pager_with_fab_and_shimmer
    override fun getTitle(): String {
        return when (presenter.arguments.details) {
            1 -> context.getString(R_2.string.myteam_to_award_text)
            2 -> context.getString(R_2.string.myteam_to_warn_text)
            else -> context.getString(R_2.string.myteam_badges_title_text)
        }
    }

    /**
     * Left empty so this view does not change the toolbar.
     */
    override fun updateToolbar() = Unit

    private val screenList by bind<View>(R_2.id.screen_list)
    private val listPlaceholder by bind<View>(R_2.id.list_placeholder)

    /**
     * The actions button is looked up from root on each call instead of being bound once.
     */
    fun hideFab() {
        root.findViewById<View>(R_2.id.actions).visibility = View.GONE
    }

    fun showFab() {
        root.findViewById<View>(R_2.id.actions).visibility = View.VISIBLE
    }

    fun showPlaceholder() {
        listPlaceholder.visibility = View.VISIBLE
        screenList.visibility = View.GONE
    }

    fun hidePlaceholder() {
        listPlaceholder.visibility = View.GONE
        screenList.visibility = View.VISIBLE
    }

    fun showConnectionError() = Notifier.notify(root, R_2.string.common_internet_connect_error_alert_text, Notifier.Length.LONG)

    override fun fadeInProgress() = showPlaceholder()
    override fun fadeOutProgress() = hidePlaceholder()
}
