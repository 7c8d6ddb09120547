/*
 * Shows a rewards group: a horizontal category list owned by this holder, and a badge list held by
 * the parent WidgetGroupHolder. The title shows the total score of the awarded badges.
 * refreshState calls the parent first and then sums the score. setItems sends categoriesData and
 * badgesData to their two adapters. A widget click reports "badge" to the presenter.
 */
package com.elberex.myteam.screens.employee_details.progress

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.data.rewards.screens.rewards.RewardCategoriesAdapter
import com.data.rewards.screens.rewards.RewardsAdapter
import com.elberex.core.R_2
import com.elberex.core.data.ItemComponent
import com.elberex.core.data.Reward
import com.elberex.core.quantityString
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.results_widget.RewardDataComponent
import com.elberex.core.view.results_widget.Widget
import com.elberex.myteam.screens.employee_details.profile.BaseProfileMainPresenter
import com.elberex.myteam.screens.employee_details.profile.WidgetClick

class RewardsHolder(
	view: View,
	presenter: BaseProfileMainPresenter<*, *, *, *, *>,
	scrollListener: HorizontalScrollListener.ScrollEventListener,
) :
	WidgetGroupHolder<RewardsAdapter<BaseProfileMainPresenter<*, *, *, *, *>>, RewardDataComponent>(
		view,
		presenter,
		scrollListener
	) {

	/**
	 * This is declared before the init block, so it already exists when init attaches it to
	 * categoriesList.
	 */
	private val categoriesAdapter = RewardCategoriesAdapter<BaseProfileMainPresenter<*, *, *, *, *>>(presenter)

	private val categoriesList: RecyclerView by lazy { itemView.findViewById(R_2.id.categories_list) }
	private val title by lazy { itemView.findViewById<TextView>(R_2.id.title) }

	/**
	 * Each holder gets the adapter and a horizontal, non-reversed layout manager once, at
	 * construction.
	 */
	init {
		categoriesList.adapter = categoriesAdapter
		categoriesList.layoutManager =
			LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
	}

	override fun onWidgetClick() {
		(presenter as WidgetClick).onWidgetClick("badge")
	}

	@SuppressLint("SetTextI18n")
	override fun refreshState(actualData: Widget) {
		super.refreshState(actualData)
		val data: RewardDataComponent = actualData.data as RewardDataComponent

		// Only badges whose ItemComponent value is an awarded Reward are counted, and their scores
		// are summed. For example, awarded badges worth 10 and 15 plus an unawarded one worth 20
		// give 25.
		val score =
			data.badgesData.filter { component -> ((component.data[ItemComponent::class.java] as? ItemComponent)?.value as Reward).isAwarded }
				.sumBy { component ->
					((component.data[ItemComponent::class.java] as? ItemComponent)?.value as Reward).scores
				}

		// The title is the widget name, a comma, then the score formatted with the plural
		// resource, which also chooses the form from the score.
		title.text =
			"%s, %s".format(actualData.name, itemView.context.quantityString(R_2.plurals.common_point_number_text, score, score))
	}

	override fun setItems(items: RewardDataComponent) {
		categoriesAdapter.showCategories(items.categoriesData)
		adapter.showBadges(items.badgesData)
	}

	/**
	 * Supplies the badge adapter to the parent, built with the same presenter as the categories
	 * adapter.
	 */
	override fun createAdapter(): RewardsAdapter<BaseProfileMainPresenter<*, *, *, *, *>> {
		return RewardsAdapter(presenter)
	}
}
