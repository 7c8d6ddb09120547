/*
 * Builds the results pager, whose tabs depend on two interactor flags and which always starts with
 * the material list. The screen classes are chosen once, during construction, and
 * tabStringToScreenIndex is derived lazily from that array, so both stay fixed for the life of the
 * screen. Arguments passed to setArguments are forwarded as material-list filters to the first
 * tab.
 */
package com.elberex.results.screens.main

import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.screens.PagerAndroidScreen
import com.elberex.results.ResultsAndroidRouter
import com.elberex.results.screens.certificate_list.CertificateListScreen
import com.elberex.results.screens.kpi.category.KpiCategoriesScreen
import com.elberex.results.screens.material_list.MaterialListAndroidScreen
import com.elberex.results.screens.material_list.MaterialListArguments
import com.elberex.screens.Screen
import javax.inject.Inject

class MainResultScreen @Inject constructor(
        @IsTablet isTablet: Boolean,
        presenter: MainResultsPresenter,
        view: MainResultsView,
        interactor: MainResultsInteractor
) : PagerAndroidScreen<ResultsAndroidRouter,
        MainResultsPresenter,
        MainResultsView,
        MainResultsInteractor,
        MainResultsScreenArguments>(presenter, view, interactor) {

    /**
     * Each flag combination keeps the same relative order, materials then KPI then certificates,
     * and leaves out any disabled tab: both flags on gives three tabs, both off gives only
     * materials.
     */
    override val screenClasses: Array<Class<out Screen<*, *, *, *, *>>> = when {
            interactor.kpiEnabled() && interactor.certificateEnabled() -> {
                arrayOf(MaterialListAndroidScreen::class.java, KpiCategoriesScreen::class.java, CertificateListScreen::class.java)
            }
            interactor.kpiEnabled() && !interactor.certificateEnabled() -> {
                arrayOf(MaterialListAndroidScreen::class.java, KpiCategoriesScreen::class.java)
            }
            !interactor.kpiEnabled() && interactor.certificateEnabled() -> {
                arrayOf(MaterialListAndroidScreen::class.java, CertificateListScreen::class.java)
            }
            !interactor.kpiEnabled() && !interactor.certificateEnabled() -> {
                arrayOf(MaterialListAndroidScreen::class.java)
            }
            else -> {
                arrayOf(MaterialListAndroidScreen::class.java)
            }
        }

    // Maps tab keys to the index of their screen in screenClasses
    val tabStringToScreenIndex: Map<String, Int> by lazy {
        val result = mutableMapOf<String, Int>()
        // Classes other than the KPI and certificate screens get no key. For example, with KPI off
        // and certificates on, the array is materials then certificates, so certificates maps to 1
        // and there is no kpi key.
        this.screenClasses.foldIndexed(result) { index, acc, it ->
            when (it) {
                KpiCategoriesScreen::class.java -> {
                    acc["kpi"] = index
                    acc
                }
                CertificateListScreen::class.java -> {
                    acc["certificates"] = index
                    acc
                }
                else -> {
                    acc
                }
            }
        }
    }

    override fun setArguments(args: MainResultsScreenArguments?) {
        super.setArguments(args)

        // Null arguments skip the forwarding. The unchecked cast relies on the first entry of
        // screens being the material list, which every branch of screenClasses places at index 0.
        if (args != null) {
            (screens.first() as Screen<*, *, *, *, MaterialListArguments>).setArguments(MaterialListArguments(
                    filter = args.filter,
                    filterModuleId = args.filterModuleId,
            ))
        }
    }

}
