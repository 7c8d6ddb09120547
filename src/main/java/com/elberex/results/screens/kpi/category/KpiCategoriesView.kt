/*
 * Shows the KPI categories as a swipe-refreshable list, with a footer that gives the last update
 * time. The presenter drives the screen: it pushes items through setData, switches loading on and
 * off with show and hideLoading, and shows or clears the footer and a connection snackbar. Row
 * clicks reach the presenter because the adapter is built with the presenter as its click
 * listener.
 */
package com.elberex.results.screens.kpi.category

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.app.BaseApp
import com.elberex.core.bind
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.screens.ElberexListView
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.Notifier
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.view.decorators.StubLineDecorator
import com.elberex.results.R_2
import com.google.android.material.snackbar.Snackbar
import java.util.Locale
import javax.inject.Inject

class KpiCategoriesView @Inject constructor(
    private val timeHandler: ElberexTimeHandler
) : ElberexListView<KpiCategoriesPresenter, KpiCategoriesAdapter>() {

    /**
     * Resolved from the application assembly on first use, which is the first getTitle call.
     */
    private val moduleDescriptionProvider: ModuleDescriptionProvider by lazy {
        BaseApp.getApplication().assembly.getInstance(ModuleDescriptionProvider::class.java)
    }

    @get:JvmName("listValue") private val list: RecyclerView by bind(this, R_2.id.list)
    private val kpiKategoriesFooter: TextView by bind(this, R_2.id.kpi_kategories_footer)

    override fun bindView(view: View) {
        super.bindView(view)
        // Separator lines only between category items, not after the last one
        list.addItemDecoration(StubLineDecorator(context) { _, position ->
            adapter.getItemViewType(position) == 0 && position != adapter.itemCount - 1
        })
    }

    override fun getLayoutId(): Int {
        return R_2.layout.screen_kpi_categories
    }

    override fun getTitle(): String? {
        // Returns null when no module description is registered under the kpi key.
        return moduleDescriptionProvider.getModuleDescription("kpi")?.title
    }

    override fun createAdapter(): KpiCategoriesAdapter {
        // The cast throws ClassCastException unless the presenter implements
        // OnComponentClickListener.
        return KpiCategoriesAdapter(presenter as OnComponentClickListener)
    }

    fun setData(data: List<ComponentData>) {
        adapter.setItems(data)
    }

    fun showUpdateTime(mills: Long) {
        kpiKategoriesFooter.visibility = View.VISIBLE
        // Zero means no update has been recorded, so a fixed text takes the place of the time.
        if (mills == 0L) {
            kpiKategoriesFooter.setText(R_2.string.myresults_kpi_no_updates_text)
        } else {
            // The relative date is lowercased with the default locale before getString puts it
            // into the sentence's placeholder.
            val time = timeHandler.getRelativeDateWithoutDay(context, mills).lowercase(Locale.getDefault())
            kpiKategoriesFooter.text = String.format(
                context.getString(R_2.string.myresults_kpi_updated_s_at_s_text, time)
            )
        }
    }

    fun hideUpdateTime() {
        kpiKategoriesFooter.visibility = View.GONE
    }

    /**
     * Holds the last snackbar so that hideConnectionError can dismiss it; each showConnectionError
     * call replaces this reference.
     */
    private var connectionError: Snackbar? = null

    fun showConnectionError() {
        connectionError = Snackbar.make(root, R_2.string.common_internet_connect_error_alert_text, Notifier.Length.LONG.duration)
            .also { it.show() }
    }

    /** Loading: the progress shows until [hideLoading]. */
    fun show() {
        fadeInProgress()
    }

    fun hideLoading() {
        fadeOutProgress()
        // Also stops the swipe-refresh spinner, which isSwipeEnabled allows; the safe call skips
        // this when there is no refresh layout.
        refreshLayout?.isRefreshing = false
    }

    /** The error shown by [showConnectionError] goes away once the KPI load again. */
    fun hideConnectionError() {
        connectionError?.dismiss()
        connectionError = null
    }

    override fun isSwipeEnabled(): Boolean {
        return true
    }
}
