/*
 * Shows a pull-to-refresh list of certificates and opens a certificate screen when one is tapped.
 * onCreate wires the RecyclerView adapter, the optional refresh layout and the empty-state view.
 * It then launches collection of the view model's item stream and requests the first refresh. Each
 * emitted list stops the refresh indicator and replaces the adapter's items, and the adapter's
 * size callback shows or hides the empty view. Services are resolved lazily from the application
 * assembly on first use.
 */
package com.elberex.results.screens.certificate_list

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.addOnChangeListener
import com.elberex.core.app.BaseApp
import com.elberex.core.data.Certificate
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.screens.BaseRouter
import com.elberex.core.screens.screen_interfaces.ContentScreen
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.results.R_2
import com.elberex.results.ResultsAnalyticsService
import com.elberex.results.screens.certificate_list.adapter.CertificateAdapter
import com.elberex.results.screens.certificate_list.adapter.OnItemClickListener
import com.elberex.results.screens.certificate_list.viewmodel.CertificateListViewModel
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection
import kotlinx.coroutines.launch

class CertificateListScreen: ElberexScreen(), ContentScreen, OnItemClickListener {
    private val viewModel by viewModels<CertificateListViewModel>()
    private val configurationManager by lazy {
        BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java)
    }
    private val analyticsService by lazy {
        BaseApp.getApplication().assembly.getInstance(ResultsAnalyticsService::class.java)
    }
    private val timeHandler by lazy {
        BaseApp.getApplication().assembly.getInstance(ElberexTimeHandler::class.java)
    }

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        return layoutInflater.inflate(R_2.layout.screen_certificate_list, container, false)
    }

    override fun onCreate() {
        super.onCreate()

        val view = view

        view.setTitle(context.getString(R_2.string.info_certificate_list_title))

        val list = root.findViewById<RecyclerView>(R_2.id.list)

        // The configured minSectionCount and the time handler go into the adapter, and this screen
        // is the click listener, so taps come back through onItemClick.
        val adapter = CertificateAdapter(
            configurationManager.configuration.minSectionCount,
            timeHandler,
            this
        )

        val refreshLayout = root.findViewById<SwipyRefreshLayout>(R_2.id.swipe_layout)
        // The refresh layout is looked up nullably. When it is absent, pull-to-refresh is skipped,
        // but the collector below still updates the adapter.
        refreshLayout?.let { refreshLayout ->
            refreshLayout.setOnRefreshListener {
                viewModel.refresh()
            }
            refreshLayout.isEnabled = true
            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP)

            // The spinner colour comes from a theme attribute, and getColor falls back to black
            // when it is unset. The TypedArray is recycled in finally on every path.
            val typedArray = view.context.obtainStyledAttributes(
                intArrayOf(
                    R_2.attr.eq_list_refresh_color
                )
            )
            try {
                refreshLayout.setColorSchemeColors(typedArray.getColor(0, Color.BLACK))
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                typedArray.recycle()
            }
        }

        val emptyFrameView = root.findViewById<EmptyFrameView>(R_2.id.empty_view)
        // The empty view starts in the Loading state. After that, only the adapter size listener
        // below changes its visibility: VISIBLE for 0 items, GONE otherwise.
        emptyFrameView.setState(EmptyFrameView.State.Loading)


        list.adapter = adapter
        list.layoutManager = LinearLayoutManager(context)

        adapter.addOnChangeListener { size ->
            emptyFrameView.visibility = if(size == 0) View.VISIBLE else View.GONE
        }

        lifeCycleScope.launch {
            // Every emission ends any running refresh animation before the new list replaces the
            // adapter's contents.
            viewModel.items.collect { items ->
                refreshLayout?.isRefreshing = false
                adapter.setItems(items)
            }
        }

        // This is the initial load. Pull-to-refresh calls the same method, and both results arrive
        // through the collector above.
        viewModel.refresh()
    }

    /**
     * The analytics event is sent before navigating, and navigation uses the certificate id's
     * entity type and entity id.
     */
    override fun onItemClick(certificate: Certificate) {
        analyticsService.sendCertificateOpenEvent()
        navigate(
            BaseRouter.navigateToCertificateScreen(
                certificate.id.entityType, certificate.id.entityId
            )
        )
    }
}
