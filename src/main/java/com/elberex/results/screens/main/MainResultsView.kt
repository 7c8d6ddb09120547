/*
 * A pager view with the results main layout. updateToolbar takes the title from the results
 * module's description and leaves the current title when there is no description or no title.
 */
package com.elberex.results.screens.main

import com.elberex.core.app.BaseApp
import com.elberex.core.screens.InfinityPagerView
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.configuration.data.ConfigurationModuleDto
import com.elberex.results.R_2
import javax.inject.Inject

/**
 * The results' tabs (learning, KPI, certificates); the title is the module's.
 */
class MainResultsView @Inject constructor() : InfinityPagerView<MainResultsPresenter>() {

    override fun getLayoutId(): Int = R_2.layout.screen_results_main

    override fun updateToolbar() {
        BaseApp.getApplication().assembly.getInstance(ModuleDescriptionProvider::class.java)
            .getModuleDescription(ConfigurationModuleDto.TYPE_RESULTS)?.title?.let { title = it }
    }
}
