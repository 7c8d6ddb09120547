/*
 * Loads KPI transactions page by page and turns them into ComponentData items for a details list.
 * getTransactions fetches one page, adds a header item on page 1 only, then adds one date-group
 * item per day whose ListComponent holds that day's transactions. The KPI module settings are read
 * lazily from the configuration and parsed into KpiSettings; they decide whether transaction dates
 * and the balance title appear. getKpiDetails serves the pager and keeps only the item list.
 */
package com.elberex.results.screens.kpi.details

import com.elberex.core.app.BaseApp
import com.elberex.core.data.CommentComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.CountComponent
import com.elberex.core.data.CountFloatComponent
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.InRatingComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.TimestampComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.api.PageBean
import com.elberex.core.data.common.KpiSettings
import com.elberex.core.module.ModuleSettingsParser
import com.elberex.core.screens.kpi.KpiApiService
import com.elberex.core.screens.kpi.dto.KpiTransactionDto
import com.elberex.core.screens.kpi.dto.KpiTransactionsList
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.results.ResultsStringProvider
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

class KpiDetailsInteractor @Inject constructor(
    val timeHandler: ElberexTimeHandler,
    val kpiApiService: KpiApiService,
    val networkStateProvider: NetworkStateProvider
) : Interactor() {

    companion object {
        const val header = 0
        const val date = 1
        const val action = 2
    }

    /**
     * Null when the configuration has no kpi module or that module has no default settings;
     * otherwise the settings object is serialised to JSON and read back as KpiSettings with the
     * parser's gson.
     */
    private val kpiSettings by lazy {
        BaseApp.application
            .assembly
            .getInstance<ConfigurationManager>()
            .getSupportModuleConfiguration("kpi")
            ?.defaultSettings
            ?.let {
                with(BaseApp.application.assembly.getInstance<ModuleSettingsParser>()) {
                    gson.fromJson(gson.toJson(it), KpiSettings::class.java)
                }
            }
    }

    private val resultsStringProvider by lazy {
        BaseApp.application.assembly.getInstance<ResultsStringProvider>()
    }


    suspend fun getTransactions(
        id: Int?,
        page: Int,
        inRating: Boolean? = null
    ): Pair<PageBean, List<ComponentData>> {
        // Page numbering starts at 1, so only the first page carries the header. Example: page 1
        // with transactions on two days yields three items (header, then two date groups), while
        // page 2 on the same data yields only the two date groups.
        return kpiApiService.transactionsList(id = id, page = page).success.let {
            val result = mutableListOf<ComponentData>().run {
                if (page == 1) {
                    add(mapHeader(kpiList = it!!, inRating = inRating, kpiId = id))
                }
                apply { addAll(mapDateGroup(it!!)) }
            }
            it.meta to result
        }
    }

    /**
     * Each transaction becomes one kpi item with its name, an optional date (only when settings
     * exist and showKpiDates is true), an optional comment and the amount with its unit. The sort
     * key is the timestamp. When dates are hidden every key is null, and the stable sort then
     * keeps the incoming order.
     */
    fun mapTransactions(data: List<KpiTransactionDto>): List<ComponentData> = data.map {
        ComponentData {
            +TypeStringComponent("kpi")
            +TitleComponent(it.kpiName)
            kpiSettings?.let { config ->
                if (config.showKpiDates) {
                    +TimestampComponent(it.date)
                }
            }
            it.comment?.let { comment ->
                +CommentComponent(comment)
            }
            +CountFloatComponent(it.amount, it.unit)
        }
    }.sortedByDescending { it.get<TimestampComponent>()?.timestamp }

    fun isOnline() = networkStateProvider.isConnected()

    /** One page of the transactions of a KPI page of the pager (the head comes with page 1). */
    suspend fun getKpiDetails(arguments: KpiDetailsArguments, page: Int): List<ComponentData> =
        getTransactions(arguments.id, page, arguments.inRating).second

    /**
     * Transactions are grouped by the start of their day from timeHandler.getDay, divided by 1000
     * to give a key in seconds. Groups keep the order in which each day first appears in the page,
     * and transactions inside a group are sorted newest first before mapping.
     */
    private fun mapDateGroup(data: KpiTransactionsList): List<ComponentData> {
        return data.transactions
            // grouped by day, keyed in seconds
            .groupBy { timeHandler.getDay(it.date) / 1000 }
            .map {
                ComponentData {
                    +TypeStringComponent("date")
                    +TimestampComponent(it.key)

                    +ListComponent(
                        mapTransactions(it.value.sortedByDescending { value -> value.date })
                    )
                }
            }
    }


    private fun mapHeader(
        kpiList: KpiTransactionsList,
        inRating: Boolean? = null,
        kpiId: Int?
    ) = ComponentData {

        // The rating conditions of the KPI whose id equals kpiId become a description only when
        // non-empty; a null kpiId, no matching KPI or null conditions add nothing.
        kpiId
            ?.let { id -> kpiList.info.kpis.firstOrNull { previous -> previous.id == id } }
            ?.let { kpi ->
                kpi.ratingConditions?.let {
                    if (it.isNotEmpty()) {
                        this += DescriptionComponent(it)
                    }
                }

            }

        kpiSettings?.let {
            if (it.showBalanceTitle) {
                +TitleComponent(it.balanceTitle)
                +CountFloatComponent(kpiList.totalAmount, kpiList.info.infoString)
            }
        }
        +TypeStringComponent("header")

        +CountComponent(
            kpiList.totalRatingAmount,
            resultsStringProvider.getPointsText(kpiList.totalRatingAmount)
        )
        +TimestampComponent(kpiList.info.lastTransactionDate)

        // Only an explicit true adds the in-rating marker; false and null add nothing.
        when (inRating) {
            true -> {
                +InRatingComponent
            }
            else -> {
            }
        }
    }
}
