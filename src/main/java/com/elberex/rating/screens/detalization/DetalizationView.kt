/*
 * A list screen that shows a header and rating materials grouped by category, rendered through
 * DetalizationAdapter. The presenter drives it by calling setData, expand, collapse and the update
 * methods, and this view passes each call on to the adapter. User actions such as reward taps go
 * back to the presenter. Horizontal scroll events turn pull-to-refresh off and on again, and the
 * tablet flag decides whether swipe is allowed and which title is shown. Network and availability
 * errors appear as long notifications on the root view.
 */
package com.elberex.rating.screens.detalization

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.OnEmptyStateListener
import com.elberex.core.data.Reward
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.screens.ElberexListView
import com.elberex.core.services.Notifier
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.time.TimeHandler
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.adapters.header_expandable.Category
import com.elberex.core.view.decorators.ElberexGroupShadowDecorator
import com.elberex.core.getModuleTitle
import com.elberex.rating.R_2
import com.elberex.rating.data.beans.HeaderBean
import com.elberex.rating.data.models.RatingMaterialModel
import javax.inject.Inject

class DetalizationView @Inject private constructor(
    private val configurationManager: ConfigurationManager,
    private val timeHandler: TimeHandler,
    @IsTablet private val isTablet: Boolean
) : ElberexListView<DetalizationPresenter, DetalizationAdapter>(),
    HorizontalScrollListener.ScrollEventListener {

    private var emptyStateListener: OnEmptyStateListener? = null

    fun setEmptyStateListener(emptyStateListener: OnEmptyStateListener?) {
        this.emptyStateListener = emptyStateListener
    }

    override fun bindView(view: View) {
        super.bindView(view)
        // The decorator asks about each position; the lambda answers by the adapter's view type,
        // so header rows get no group shadow.
        recyclerView.addItemDecoration(ElberexGroupShadowDecorator(context, object : (RecyclerView, Int) -> Boolean {
            override fun invoke(p1: RecyclerView, p2: Int): Boolean {
                // Shadow is drawn for material items
                return adapter.getItemViewType(p2) == DetalizationAdapter.TYPE_MATERIAL
            }
        }))
    }

    fun showEmptyView(){
        emptyView?.visibility = View.VISIBLE
    }

    fun hideEmptyView(){
        emptyView?.visibility = View.GONE
    }

    /**
     * Swipe is allowed only on phones; on tablets this returns false.
     */
    override fun isSwipeEnabled(): Boolean = !isTablet

    override fun getEmptyViewLayoutId(): Int = R_2.layout.screen_select_employee

    /**
     * Refresh stays disabled while a horizontal scroll runs. It must be paired with
     * onFinishScroll, or pull-to-refresh stays off.
     */
    override fun onStartScrolling() {
        disableRefresh()
    }

    override fun onFinishScroll() {
        enableRefresh()
    }

    override fun useFixedSize(): Boolean = true

    /**
     * The configured minSectionCount is passed to the adapter, along with the presenter, this view
     * and the time handler.
     */
    override fun createAdapter(): DetalizationAdapter {
        return DetalizationAdapter(
            presenter,
            this,
            configurationManager.configuration.minSectionCount,
            timeHandler
        )
    }

    override fun getTitle(): String? {
        // Tablets show the module title; phones show the fixed details string.
        return if(isTablet) {
            getModuleTitle(this)
        } else {
            context.getString(R_2.string.achievements_details_text)}
    }

    /**
     * The header bean and the category map are handed to the adapter as they are, and the adapter
     * builds the rows from them.
     */
    fun setData(headerBean: HeaderBean, map: Map<Category, List<RatingMaterialModel>>) {
        (adapter as DetalizationAdapter).setData(headerBean, map)
    }

    fun showToastNetworkError() {
        Notifier.notify(
            root,
            R_2.string.common_internet_connect_error_alert_text,
            Notifier.Length.LONG
        )
    }

    fun collapse(category: Category, position: Int) {
        adapter.collapse(category, position)
    }

    fun expand(category: Category, position: Int) {
        adapter.expand(category, position)
    }

    fun showRewardDetails(reward: Reward) {
        presenter.showRewardDetails(reward)
    }

    /**
     * Only adapter position 0 is redrawn, so the reward row is expected to be first.
     */
    fun updateRewardItem(){
        adapter.notifyItemChanged(0)
    }


    /**
     * Redraws every row when more than the first reward item may have changed.
     */
    fun updateRewardItems(){
        adapter.notifyDataSetChanged()
    }

    internal fun showUnavailableToast(){
        Notifier.notify(root, R_2.string.common_material_details_not_available_error_text, Notifier.Length.LONG)
    }

    fun showAwardUnavailableToast(){
        Notifier.notify(root, R_2.string.common_badge_unavailable_error, Notifier.Length.LONG)
    }
}
