/*
 * Binds the profile header of the detalization list from a HeaderBean: avatar, name, place,
 * points, a badges-and-scores line, horizontal badge and category lists (or a placeholder when
 * there are no badges) and a KPI list. The KPI adapter gets this holder as its click listener, so
 * KPI row clicks come back to onComponentClick. There it sends an analytics event and either opens
 * the KPI results screen through the presenter's router or, for a locked item, shows an error.
 * isCurrentUser is written in refreshState and read in onComponentClick, so clicks follow the most
 * recently bound header.
 */
package com.elberex.rating.screens.detalization.holders

import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.data.rewards.screens.rewards.RewardCategoriesAdapter
import com.data.rewards.screens.rewards.RewardsAdapter
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsLockComponent
import com.elberex.core.data.ModuleComponent
import com.elberex.core.data.PointsComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.gone
import com.elberex.core.services.Notifier
import com.elberex.core.services.analytics.RatingAnalyticService
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.decorators.DividerItemDecorator
import com.elberex.core.view.image.ElberexImageView
import com.elberex.core.visible
import com.elberex.rating.R
import com.elberex.rating.data.beans.HeaderBean
import com.elberex.rating.screens.detalization.DetalizationPresenter
import com.elberex.screens.android.screen.list.ScreenViewHolder
import java.util.Locale

internal class ProfileHeaderHolder(
        itemView: View,
        presenter: DetalizationPresenter,
        scrollListener: HorizontalScrollListener.ScrollEventListener
) : ScreenViewHolder<Any, DetalizationPresenter>(itemView, presenter),
        ViewTreeObserver.OnGlobalLayoutListener, OnComponentClickListener {

    private val avatar: ElberexImageView = itemView.findViewById(R.id.user_avatar)
    private val name: TextView = itemView.findViewById(R.id.user_name)
    private val position: TextView = itemView.findViewById(R.id.user_place)
    private val points: TextView = itemView.findViewById(R.id.user_points)
    private val pointsText: TextView = itemView.findViewById(R.id.user_points_text)
    private val achievementsPoints: TextView = itemView.findViewById(R.id.achievements_points)
    private val emptyView: View  = itemView.findViewById(R.id.empty_bages)
    /**
     * Both adapters are created once per holder and refilled on each bind through showBadges and
     * showCategories.
     */
    private val rewardsAdapter = RewardsAdapter(presenter)
    private val categoriesAdapter = RewardCategoriesAdapter(presenter)
    private val seeMore: TextView = itemView.findViewById(R.id.see_more)
    private val categoriesList: RecyclerView = itemView.findViewById(R.id.categories_list)
    private val rewardList: RecyclerView = itemView.findViewById(R.id.badges_list)
    private val kpiList: RecyclerView = itemView.findViewById(R.id.kpi_list)
    private val configurationManager: ConfigurationManager by lazy {
        BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java)
    }
    private val analyticsService: RatingAnalyticService by lazy {
        BaseApp.getApplication().assembly.getInstance(RatingAnalyticService::class.java)
    }
    /**
     * Built during construction, which resolves configurationManager at that moment;
     * minSectionCount is read once and later configuration changes do not reach this adapter.
     */
    private val kpiAdapter: KpiExpandableAdapter = createKpiAdapter()

    /**
     * Decides whether a click on a locked KPI shows an error; it defaults to false until the first
     * bind.
     */
    private var isCurrentUser = false

    init {
        seeMore.visibility = View.GONE
        // Tapping the badges-and-scores line goes to the presenter's see-more handler, while the
        // seeMore view itself stays hidden.
        achievementsPoints.setOnClickListener { presenter.onSeeMoreClick() }
        rewardList.layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
        rewardList.addItemDecoration(DividerItemDecorator(itemView.context.resources.getDimensionPixelSize(R.dimen.reward_offset)))
        categoriesList.layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
        categoriesList.adapter = categoriesAdapter
        // Scroll events of the badge list are passed to the listener given by the caller through a
        // HorizontalScrollListener.
        rewardList.addOnScrollListener(HorizontalScrollListener(scrollListener))
        rewardList.adapter = rewardsAdapter
        kpiList.adapter = kpiAdapter
    }


    override fun refreshState(o: Any) {
        // The cast throws if this holder is bound to anything but a HeaderBean.
        val item = o as HeaderBean
        val context = itemView.context
        isCurrentUser = item.isCurrentUser
        avatar.setImage(item.image)
        name.text = item.name
        position.text = context.getString(R.string.achievements_rating_place_text, item.order)
        // Sum of category points, not item.points. Categories with 3 and 5 points plus one without
        // PointsComponent give 8, which drives the achievements scores text below, while `points`
        // and its label use item.points.
        val totalPoints = item.rewardsBean.categoriesData
                .sumBy { (it.data.get(PointsComponent::class.java) as? PointsComponent)?.points ?: 0 }
        points.text = item.points.toString()
        // The label's plural form follows item.points; for example, 1 selects the singular form
        // and 5 the plural form.
        pointsText.text = context.resources.getQuantityString(R.plurals.common_point_without_number_text, item.points, item.points)
        // With category points totalling 8, this reads as the badges tab title, a comma, then the
        // scores plural for 8.
        achievementsPoints.text = String.format(Locale.getDefault(), "%s, %s",
                context.getString(R.string.achievements_badges_tab_title),
                context.resources.getQuantityString(R.plurals.achievements_scores, totalPoints, totalPoints))
        item.rewardsBean.let { bean ->
            if (bean.badgesData.isEmpty()) {
                emptyView.visibility = View.VISIBLE
                rewardList.visibility = View.GONE
                categoriesList.visibility = View.GONE
            } else {
                emptyView.visibility = View.GONE
                categoriesList.visibility = View.VISIBLE
                rewardList.visibility = View.VISIBLE
                rewardsAdapter.showBadges(bean.badgesData)
                categoriesAdapter.showCategories(bean.categoriesData)
            }
        }
        seeMore.visibility = View.GONE
        // A layout listener is added on each bind; onGlobalLayout removes it after its first call.
        rewardList.viewTreeObserver.also {
            it.addOnGlobalLayoutListener(this)
        }
        // A null or empty KPI list hides kpiList; otherwise the list is shown and filled.
        item.kpi.takeIf { it?.isNotEmpty() == true }?.let {
            kpiList.visible()
            kpiAdapter.setData(item.kpi)
        } ?: kpiList.gone()
    }

    private fun createKpiAdapter() = KpiExpandableAdapter(configurationManager.configuration.minSectionCount, this)

    override fun onGlobalLayout() {
        showOrHideSeeMoreView()
        // Removing itself makes the callback run once per registration instead of on every later
        // layout pass.
        rewardList.viewTreeObserver.removeGlobalOnLayoutListener(this)
    }

    private fun showOrHideSeeMoreView() {
        rewardList.computeHorizontalScrollRange()
        rewardList.computeHorizontalScrollExtent()
    }

    override fun onComponentClick(item: ComponentData, argument: String?) {
        // Only the "kpi_item" argument is handled; any other argument is ignored.
        when (argument) {
            "kpi_item" -> {
                // An item without a module or an id returns here, before the analytics event, so
                // no event is sent for it.
                val module = item.data.get(ModuleComponent::class.java) as? ModuleComponent ?: return
                val idComponent = item.data.get(IdComponent::class.java) as? IdComponent ?: return
                analyticsService.sendKpiDetailsClickEvent()
                // A locked item never opens the screen. The error appears only on the current
                // user's own profile; for other users the click ends after the analytics event.
                if ((item.data.get(IsLockComponent::class.java) as? IsLockComponent) != null) {
                    if (isCurrentUser) {
                        Notifier.notify(itemView, R.string.common_material_details_not_available_error_text, Notifier.Length.LONG)
                    }
                } else {
                    presenter.router.startResultsKpiScreen(
                            moduleId = module.moduleId,
                            kpiId = idComponent.id
                    )
                }
            }
        }
    }

}
