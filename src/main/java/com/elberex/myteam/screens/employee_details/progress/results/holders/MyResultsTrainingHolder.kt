/*
 * Binds one results card: a sector diagram plus counters and labels for not-started, failed and
 * passed items, and approved items for events. The TestType chosen by the adapter is fixed for
 * each holder. It decides which rows are visible, which labels appear and how counts map to
 * diagram sectors, while the ResultData type string only picks the title. A card left empty by
 * filtering swaps its content for a filtered-out view, and a click forwards the card's data to the
 * presenter.
 */
package com.elberex.myteam.screens.employee_details.progress.results.holders

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintHelper
import com.elberex.core.R_2
import com.elberex.core.view.ArcSectorDiagram
import com.elberex.core.view.SectorItem
import com.elberex.core.view.results_widget.ResultData
import com.elberex.myteam.screens.employee_details.profile.BaseProfileMainPresenter
import com.elberex.myteam.screens.employee_details.profile.WidgetClick
import com.elberex.screens.android.screen.list.ScreenViewHolder

class MyResultsTrainingHolder(
        view: View,
        presenter: BaseProfileMainPresenter<*, *, *, *, *>,
        private val testType: TestType
): ScreenViewHolder<ResultData, BaseProfileMainPresenter<*, *, *, *, *>>(view, presenter) {

    /**
     * Every view is looked up once at construction, so the inflated layout must contain each of
     * these ids.
     */
    private val arc: ArcSectorDiagram = itemView.findViewById(R_2.id.arc)
    private val failed: View = itemView.findViewById(R_2.id.failed_layout)
    private val reviewLayout:View = itemView.findViewById(R_2.id.review_layout)
    private val notStartedCount:TextView = itemView.findViewById(R_2.id.not_started_count)
    private val failedCount:TextView = itemView.findViewById(R_2.id.failed_count)
    private val passedCount:TextView = itemView.findViewById(R_2.id.passed_count)
    private val approvedCount:TextView = itemView.findViewById(R_2.id.approved_count)
    private val titleView:TextView = itemView.findViewById(R_2.id.title)
    private val notStartedLabel:TextView = itemView.findViewById(R_2.id.not_started_count_label)
    private val approvedLabel:TextView = itemView.findViewById(R_2.id.approved_count_label)
    private val failedLabel:TextView = itemView.findViewById(R_2.id.failed_count_label)
    private val passedLabel:TextView = itemView.findViewById(R_2.id.passed_count_label)
    private val contentLayout: ConstraintHelper = itemView.findViewById(R_2.id.content_layout)
    private val isFilteredView: View = itemView.findViewById(R_2.id.filtered_out)

    init {
        // actualData is read when the click happens, so the click carries whichever item was bound
        // last.
        itemView.setOnClickListener {
            (presenter as WidgetClick).onWidgetClick("results", null, actualData)
        }
    }

    /**
     * The diagram maximum is the sum of all four counts. For example, notStarted 2, fail 1,
     * success 3 and participated 0 give a maximum of 6. Events draw four sectors in the order
     * notStarted, success, fail, participated. Other types draw three sectors from notStarted,
     * fail and success.
     */
    private fun initData(notStarted: Int, fail: Int, success: Int, participated: Int) {
        arc.setMaxCount(notStarted + fail + success + participated)
        if (testType == TestType.EVENTS){
            arc.setValues(arrayListOf<SectorItem>(
                    SectorItem(itemView.context, R_2.color.appointed, notStarted),
                    SectorItem(itemView.context, R_2.color.not_started, success),
                    SectorItem(itemView.context, R_2.color.wrong, fail),
                    SectorItem(itemView.context, R_2.color.correct, participated)
            ), true)
        } else {
            arc.setValues(arrayListOf<SectorItem>(SectorItem(itemView.context,  R_2.color.appointed, notStarted),
                    SectorItem(itemView.context, R_2.color.wrong, fail),
                    SectorItem(itemView.context, R_2.color.correct, success)), true)
        }

    }

    override fun refreshState(actualData: ResultData) {
        // Known type strings use fixed titles. Anything else, including "learning_items" and
        // "events", uses moduleName, and the !! throws if the chosen value is null.
        val titleLabel = when(actualData.type) {
            "tests" -> itemView.context.getString(R_2.string.common_tests_text)
            "interviews" -> itemView.context.getString(R_2.string.common_surveys_text)
            "all" -> itemView.context.getString(R_2.string.myresults_stat_total_title_text)
            else -> actualData.moduleName
        }!!

        var title = titleLabel

        val amount = actualData.amount
        val total = amount.total
        // The filtered-out view replaces the content only when the item is flagged empty by the
        // filter and its total is 0. In that branch the counters and the diagram are not updated.
        if (actualData.isEmptyByFilter && total == 0) {
            isFilteredView.visibility = View.VISIBLE
            contentLayout.visibility = View.INVISIBLE
            failed.visibility = View.GONE
            reviewLayout.visibility = View.GONE
        } else {
            // For example, a tests card with a total of 12 gets a title built from the tests label
            // followed by ", 12".
            if (actualData.showTotalCount) {
                title = "$titleLabel, ${amount.total}"
            }
            isFilteredView.visibility = View.GONE
            contentLayout.visibility = View.VISIBLE

            // Interviews hide both the failed and review rows, events show both, and tests,
            // learning programs and all show only the failed row.
            when(testType) {
                TestType.INTERVIEWS -> {
                    failed.visibility = View.GONE
                    reviewLayout.visibility = View.GONE
                }
                TestType.EVENTS -> {
                    reviewLayout.visibility = View.VISIBLE
                    failed.visibility = View.VISIBLE
                }
                else -> {
                    reviewLayout.visibility = View.GONE
                    failed.visibility = View.VISIBLE
                }
            }

            initData(amount.notStarted, amount.fail, amount.success, amount.participated)
            setLabels(testType)
            // For events the passed slot shows participated and the approved slot shows success.
            // Other types show success in the passed slot and clear the approved text.
            if (testType == TestType.EVENTS){
                notStartedCount.text = amount.notStarted.toString()
                failedCount.text = amount.fail.toString()
                passedCount.text = amount.participated.toString()
                approvedCount.text = amount.success.toString()
            } else {
                notStartedCount.text = amount.notStarted.toString()
                failedCount.text = amount.fail.toString()
                passedCount.text = amount.success.toString()
                approvedCount.text = ""
            }
        }

        // In the filtered branch the title stays the plain label, without a count.
        titleView.text = title
    }

    /**
     * Events use the wording for under consideration, approved, missed and participated. Every
     * other type uses assigned, failed and passed, with an empty approved label.
     */
    fun setLabels(type: TestType) {
        when (type) {
            TestType.EVENTS -> {
                notStartedLabel.setText(R_2.string.myteam_events_under_consideration_shortened_text)
                approvedLabel.setText(R_2.string.myteam_events_approved_shortened_text)
                failedLabel.setText(R_2.string.myteam_events_missed_text)
                passedLabel.setText(R_2.string.myteam_events_participated_text)
            }
            else -> {
                notStartedLabel.setText(R_2.string.common_assigned_lowcase_text)
                approvedLabel.text = ""
                failedLabel.setText(R_2.string.common_failed_many_lowcase_text)
                passedLabel.setText(R_2.string.common_passed_many_lowcase_text)
            }
        }
    }

    /**
     * One value is chosen for each holder from the adapter's view-type code. It drives visibility,
     * labels and sectors, but not the title.
     */
    enum class TestType{
        TESTS,
        INTERVIEWS,
        LEARNING_PROGRAMS,
        EVENTS,
        ALL
    }
}
