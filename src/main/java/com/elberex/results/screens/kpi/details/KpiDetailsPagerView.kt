/*
 * Hosts a swipeable pager with one KpiDetailsScreen page per KPI, tabs above it and a footer
 * giving the last update time. The pager presenter hands showKpiList a pair of update time and KPI
 * list. The view then either switches to its empty state, or builds the pages, updates the footer,
 * turns once to the KPI named in the presenter's arguments and shows the current page. Progress
 * and connection errors go through the show and hide methods, and each page change is reported
 * back through changedKpiTab.
 */
package com.elberex.results.screens.kpi.details

import android.view.View
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.elberex.core.app.BaseApp
import com.elberex.core.bind
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.InRatingComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.screens.InfinityPagerView
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.Notifier
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.results.R_2
import com.google.android.material.tabs.TabLayout

import java.util.Locale

import javax.inject.Inject

class KpiDetailsPagerView @Inject constructor(
    private val timeHandler: ElberexTimeHandler
) : InfinityPagerView<KpiDetailsPagerPresenter>() {
    override fun getLayoutId(): Int = R_2.layout.screen_kpi_pager
    override fun getTitle(): String? {
        // The title comes from the module description registered under "kpi", and is null when
        // there is none.
        return moduleDescriptionProvider.getModuleDescription("kpi")?.title
    }

    private val pager by bind<ViewPager>(R_2.id.pager)
    private val kpiKategoriesFooter by bind<TextView>(R_2.id.kpi_kategories_footer)
    private val pagerEmptyView by bind<View>(R_2.id.pager_empty_view)
    private val tabs by bind<TabLayout>(R_2.id.tabs)
    @get:JvmName("progressValue") private val progress by bind<View>(R_2.id.progress)
    /**
     * Resolved lazily from the application assembly rather than injected, so the lookup happens on
     * the first getTitle call.
     */
    private val moduleDescriptionProvider: ModuleDescriptionProvider by lazy {
        BaseApp.getApplication().assembly.getInstance(ModuleDescriptionProvider::class.java)
    }

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        // Runs after the base handling and tells the presenter about every page change, whether by
        // swipe or by tab.
        presenter.changedKpiTab()
    }

    override fun updateToolbar() {
        // no op
    }

    fun showConnectionError() {
        Notifier.notify(root, R_2.string.common_internet_connect_error_alert_text, Notifier.Length.LONG)
    }

    /**
     * hideEmptyView and showEmptyView set the same four views to opposite visibilities, so a view
     * added to one must also be added to the other.
     */
    fun hideEmptyView() {
        pager.visibility = View.VISIBLE
        kpiKategoriesFooter.visibility = View.VISIBLE
        pagerEmptyView.visibility = View.GONE
        tabs.setVisibility(View.VISIBLE)
    }

    fun showEmptyView() {
        pager.visibility = View.GONE
        kpiKategoriesFooter.visibility = View.GONE
        pagerEmptyView.visibility = View.VISIBLE
        tabs.setVisibility(View.GONE)
    }

    fun showUpdateTime(mills: Long) {
        kpiKategoriesFooter.visibility = View.VISIBLE
        // Zero means there has been no update, so a fixed text is shown instead of a date.
        if (mills == 0L){
            kpiKategoriesFooter.setText(R_2.string.myresults_kpi_no_updates_text)
        } else {
            val context = this.context
            val date = timeHandler.getRelativeDateWithoutDay(context, mills)
            // The relative date is lowercased with the device locale because it is placed
            // mid-sentence in the formatted string.
            val lowerDate: String = date.lowercase(Locale.getDefault())
            val updateText =String.format(context.getString(R_2.string.myresults_kpi_updated_s_at_s_text, lowerDate))
            kpiKategoriesFooter.setText(updateText)
        }
    }

    fun showProgress() {
        progress.visibility = View.VISIBLE
    }

    fun hideProgress() {
        progress.visibility = View.GONE
    }

    fun showError(error: Throwable) {
        // The trace only goes to the log, and the user sees the generic connection message
        // whatever the error was.
        error.printStackTrace()
        showConnectionError()
    }

    /**
     * A page per KPI, with the last update below; the first time the pager turns to the KPI the
     * screen was opened for, and the page on top is shown (it loads its transactions). No KPI at all
     * shows the empty view.
     */
    fun showKpiList(data: Pair<Long, List<ComponentData>>) {
        // Returning here means no pages are built and the footer time is not refreshed for an
        // empty list.
        if (data.second.isEmpty()) {
            showEmptyView()
            return
        }
        hideEmptyView()
        showUpdateTime(data.first)
        val assembly = BaseApp.getApplication().assembly
        setScreens(data.second.map { kpi ->
            assembly.getInstance(KpiDetailsScreen::class.java).apply {
                setArguments(
                    KpiDetailsArguments(
                        kpi.get<IdComponent>()?.id,
                        kpi.get<TitleComponent>()?.title,
                        kpi.data.containsKey(InRatingComponent::class.java)
                    )
                )
            }
        })
        if (presenter.needScroll) {
            // The flag is cleared before scrolling, so later reloads keep the user's page instead
            // of jumping back. For example, if the screen was opened for KPI id 7 and it sits at
            // index 2, the pager calls scrollTo(2). If the id is not found, indexOfFirst gives -1,
            // which is dropped, and no scroll happens.
            presenter.needScroll = false
            val kpiId = presenter.arguments?.kpiId
            data.second.indexOfFirst { it.get<IdComponent>()?.id == kpiId }.takeIf { it >= 0 }?.let { scrollTo(it) }
        }
        showCurrentPage()
    }
}
