/*
 * Drives a horizontally paging, looping banner carousel inside a dashboard widget, with optional
 * auto-advance from a countdown timer. The init block sets up the pager with snapping, a looping
 * layout manager, two scroll listeners and the page indicator. onBind then passes slides to the
 * adapter and configures the timer. When a scroll settles, ItemPositionListener records the
 * settled slide and restarts the timer. Each tick reports progress for that slide, finishing
 * scrolls to the next one, and a long press on a banner pauses the timer until release.
 */
package com.elberex.profile.screens.dashboard.adapter.banners

import android.view.View

import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.elberex.core.scrolling_pager_indicator.ScrollingPagerIndicator
import com.elberex.core.gone
import com.elberex.core.services.time.ElberexCountDownTimer
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.adapters.looping_layout.LoopingLayoutManager
import com.elberex.core.view.results_widget.WidgetData
import com.elberex.profile.R_2
import com.elberex.profile.models.BannersUiModel
import com.elberex.profile.screens.dashboard.DashboardScreen
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter
import com.elberex.core.visible

internal class BannersWidgetHolder(
    view: View,
    val timer: ElberexCountDownTimer,
    val clickListener: DashboardAdapter.WidgetClickListener,
    val scrollListener: HorizontalScrollListener.ScrollEventListener,
    val longPressListener: DashboardScreen.LongPressListener,
) : CommonWidgetHolder<WidgetData>(view) {
    private val bannersPager: RecyclerView = view.findViewById(R_2.id.banners_pager)
    private val indicator: ScrollingPagerIndicator = view.findViewById(R_2.id.indicator)
    /**
     * Index of the settled slide; only ItemPositionListener updates it, and onBind does not reset
     * it.
     */
    private var currentSlide: Int = 0

    /**
     * Press state comes from the adapter: pressing pauses auto-advance and notifies the long-press
     * listener, and releasing resumes it.
     */
    private val bannersAdapter: BannersAdapter = BannersAdapter(clickListener) { pressed: Boolean ->
        if (pressed) {
            timer.pauseTimer()
            longPressListener.onLongPress()
        } else {
            timer.resumeTimer()
            longPressListener.onPressUp()
        }
    }

    init {
        // Snapping makes each scroll stop on exactly one banner, so the idle-state check in
        // ItemPositionListener can find a completely visible item.
        val snapper = PagerSnapHelper()
        snapper.attachToRecyclerView(bannersPager)
        bannersPager.adapter = bannersAdapter
        bannersPager.setHasFixedSize(true)
        with(itemView.context) {
            val layoutM = LoopingLayoutManager(this, RecyclerView.HORIZONTAL, false)
            bannersPager.layoutManager = layoutM
            bannersPager.addOnScrollListener(HorizontalScrollListener(scrollListener))
            // Each newly settled page, whether swiped or auto-scrolled, restarts the countdown so
            // the new slide gets its full display time.
            bannersPager.addOnScrollListener(ItemPositionListener {
                timer.restartTimer()
                currentSlide = it
            })
            indicator.attachToRecyclerView(bannersPager)
        }
    }

    override fun onBind(actualData: WidgetData) {
        super.onBind(actualData)

        (actualData as? BannersUiModel)?.also { data ->

            bannersAdapter.setItems(data.slides)

            // With zero or one slide there is nothing to page through, so the indicator is hidden
            // and the timer is left untouched (it is shared with the other banner widgets).
            if (actualData.slides.count() < 2) {
                indicator.gone()
            } else {
                indicator.visible()

                val speed = data.speed

                // A speed of zero or below turns auto-advance off by destroying the timer.
                if (speed > 0) {
                    // Speed is scaled by 1000, so a speed of 5 sets a duration of 5000.
                    timer.setTimes(speed * 1000L, 100)
                    // Progress of the current slide is the elapsed fraction of the slide's display time
                    timer.setOnTick {
                        // The identity check drops ticks after the holder is rebound to other
                        // data, and the size check keeps currentSlide inside the current slide
                        // list.
                        if (this.actualData === data && currentSlide < data.slides.size) {
                            bannersAdapter.changeTimer(
                                currentSlide,
                                it / (speed * 1000f)
                            )
                        }
                    }
                    timer.setOnFinish {
                        // A holder bound since to other slides ignores the callback it set before.
                        if (this.actualData !== data) return@setOnFinish
                        // Wraps to the first slide: with three items and currentSlide 2, (2 + 1) %
                        // 3 = 0.
                        val pos: Int = ((currentSlide + 1) % bannersAdapter.itemCount)
                        bannersPager.smoothScrollToPosition(pos)
                    }
                    timer.startTimer()
                } else
                    timer.destroy()
            }
        }
    }


    class ItemPositionListener(private val onPageChanged: (position: Int) -> Unit) : RecyclerView.OnScrollListener() {

        /**
         * Starts at -1 so the first settled position always counts as a change.
         */
        private var page: Int = -1

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                val firstVisibleItemPosition =
                    (recyclerView.layoutManager as LoopingLayoutManager).findFirstCompletelyVisibleItemPosition()
                // Idle states that land on the same page or report NO_POSITION are ignored, so the
                // timer is not restarted without a page change.
                if (page != firstVisibleItemPosition && firstVisibleItemPosition != RecyclerView.NO_POSITION) {
                    page = firstVisibleItemPosition
                    onPageChanged.invoke(firstVisibleItemPosition)
                }
            }
        }
    }
}
