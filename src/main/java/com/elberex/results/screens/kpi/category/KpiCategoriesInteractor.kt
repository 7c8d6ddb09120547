/*
 * Loads the KPI list from the API and turns it into display components for the category screen:
 * one header item first, then one item per category sorted by order. Module settings for "kpi" are
 * parsed once, lazily, and decide which optional parts the header and rows carry. When those
 * settings are absent, those parts are left out. It also gives callers the current network state.
 */
package com.elberex.results.screens.kpi.category

import com.elberex.core.app.BaseApp
import com.elberex.core.data.ButtonComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.CountComponent
import com.elberex.core.data.CountFloatComponent
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.InRatingComponent
import com.elberex.core.data.InfoComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.OrderComponent
import com.elberex.core.data.TimestampComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.common.KpiSettings
import com.elberex.core.module.ModuleSettingsParser
import com.elberex.core.screens.kpi.KpiApiService
import com.elberex.core.screens.kpi.dto.KpiList
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.toBoolean
import com.elberex.core.trimTrailingZero
import com.elberex.core.getFormattedString
import com.elberex.results.ResultsStringProvider
import com.elberex.screens.types.base.interactor.Interactor

open class KpiCategoriesInteractor: Interactor(){

    protected val kpiApiService: KpiApiService by lazy {
        BaseApp.application.assembly.getInstance(KpiApiService::class.java)
    }

    private val networkStateProvider: NetworkStateProvider by lazy {
        BaseApp.application.assembly.getInstance(NetworkStateProvider::class.java)
    }

    private val resultsStringProvider: ResultsStringProvider by lazy {
        BaseApp.application.assembly.getInstance(ResultsStringProvider::class.java)
    }

    /**
     * Converts the module's default settings to KpiSettings by serialising them to JSON and
     * parsing them back. It stays null when the module configuration or its default settings are
     * missing.
     */
    protected val kpiSettings: KpiSettings? by lazy {
        var kpiSettings: KpiSettings? = null
        val moduleConfiguration = BaseApp.application.assembly.getInstance(ConfigurationManager::class.java).getSupportModuleConfiguration("kpi")
        moduleConfiguration?.defaultSettings?.let { defaultSettings ->
            val parser = BaseApp.application.assembly.getInstance(ModuleSettingsParser::class.java)
            kpiSettings = parser.gson.fromJson(parser.gson.toJson(defaultSettings), KpiSettings::class.java)
        }
        return@lazy kpiSettings
    }

    suspend fun getCategories(): Pair<Long, List<ComponentData>> {
        // The cast throws if the response's success value is not a KpiList.
        val list = kpiApiService.kpiList().success as KpiList
        val result = list.endDate
        val data = mutableListOf<ComponentData>()
        data.add(mapHeader(list))
        data.addAll(mapKpiList(list))
        // The first value is the list's end date, which callers show as the update time. The list
        // always starts with the header item.
        return Pair(result, data)
    }

    /**
     * The actions button, the optional balance title and amount, and the points count appear only
     * when kpiSettings is not null. The date list and the rating marker do not depend on it.
     */
    fun mapHeader(data: KpiList): ComponentData =
        ComponentData {
        kpiSettings?.let { kpiSettings ->
            +ButtonComponent(kpiSettings.allActionsTitle)
            if (kpiSettings.showBalanceTitle) {
                +TitleComponent(kpiSettings.balanceTitle)
                +CountFloatComponent(data.totalAmount, data.info.infoString)
            }
            +CountComponent(data.totalRatingAmount, resultsStringProvider.getPointsText(data.totalRatingAmount))
        }
        +ListComponent(
                mutableListOf(
                        ComponentData {
                            +TypeStringComponent("header")
                            +TypeStringComponent("start_update")
                            +TimestampComponent(data.startDate)
                        },
                        ComponentData {
                            +TypeStringComponent("last_update")
                            +TimestampComponent(data.endDate)
                        })
        )
        // The rating marker is added once if at least one category has isRating equal to 1.
        data.kpi.find { it.isRating == 1 }?.let { +InRatingComponent }
    }

    /**
     * sortedBy keeps categories with an equal order in their incoming sequence.
     */
    fun mapKpiList(data: KpiList): List<ComponentData> =
        data.kpi.sortedBy { it.order }.map { category ->
            ComponentData {
                +TypeStringComponent("kpi")
                +IdComponent(category.id)
                if (category.isRating.toBoolean()) +InRatingComponent
                +TitleComponent(category.name)
                +OrderComponent(category.order)
                +CountFloatComponent(category.totalAmount, category.totalAmountUnit)
                +InfoComponent(category.lastAmountUnit)
                kpiSettings?.let { kpiSettings ->
                    if (kpiSettings.showKpiDates) {
                        // A lastUpdate of 0 means no value has arrived yet, so a placeholder text
                        // replaces the amount and no timestamp is added. Otherwise the formatted
                        // amount is followed by its unit: a one-character unit such as "%" is
                        // appended directly, while a longer one such as "pts" comes after a space.
                        if (category.lastUpdate == 0L) {
                            +DescriptionComponent(resultsStringProvider.getKpiNothingYetText())
                        } else {
                            +DescriptionComponent(if(category.lastAmountUnit.length == 1) getFormattedString(category.lastAmount).trimTrailingZero() + category.lastAmountUnit else getFormattedString(category.lastAmount).trimTrailingZero() + " " + category.lastAmountUnit)
                            +TimestampComponent(category.lastUpdate)
                        }
                    }
                }
            }
        }

    /**
     * Reads the provider's connection flag at call time; nothing is cached.
     */
    fun isOnline(): Boolean =
        networkStateProvider.isConnected
}
