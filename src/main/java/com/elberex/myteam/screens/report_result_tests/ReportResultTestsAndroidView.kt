/*
 * Hosts the test-results report as a pager screen with its own layout and a fixed title from
 * resources, and can show a long internet-connection error notice on its root view.
 */
package com.elberex.myteam.screens.report_result_tests

import com.elberex.core.screens.InfinityPagerView
import com.elberex.core.services.Notifier
import com.elberex.myteam.MyTeamResources

class ReportResultTestsAndroidView : InfinityPagerView<ReportResultTetsPresenter>() {

    override fun getLayoutId(): Int = MyTeamResources.layout.screen_myteam_report_result_tests

    /** The pages' titles are the tabs; the toolbar keeps the report's title. */
    override fun updateToolbar() = Unit

    /**
     * The title is read from a string resource through the context on each call.
     */
    override fun getTitle(): String {
        return context.getString(MyTeamResources.string.myteam_reports_test_results_title_text)
    }

    fun showConnectionError() {
        Notifier.notify(root, MyTeamResources.string.common_internet_connect_error_alert_text, Notifier.Length.LONG)
    }

}
