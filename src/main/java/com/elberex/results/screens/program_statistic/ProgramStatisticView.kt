/*
 * Fills the program statistics screen from presenter calls: start and report dates, material name
 * and image, a deadline line, and a button leading to the program. Each view is looked up lazily
 * from root on first use, so the setters only work once the layout is inflated. Dates arrive as
 * epoch seconds and are shown as day.month.year using the default locale and time zone.
 */
package com.elberex.results.screens.program_statistic

import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.elberex.commonresources.data.api.Image
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.core.color
import com.elberex.core.data.StatusStringWithTextComponent
import com.elberex.core.services.Notifier
import com.elberex.core.string
import com.elberex.core.view.ElberexButtonView
import com.elberex.core.visible
import com.elberex.results.R_2
import com.elberex.screens.android.screen.base.AndroidView
import io.noties.markwon.SpannableBuilder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ProgramStatisticView : AndroidView<ProgramStatisticPresenter>() {

    private val format = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
    private val tiresLayout: LinearLayout by lazy { root.findViewById<LinearLayout>(R_2.id.tires_layout) }
    private val openLearningItemBtn: ElberexButtonView by lazy { root.findViewById<ElberexButtonView>(R_2.id.nav_training) }
    private val startDate: TextView by lazy { root.findViewById<TextView>(R_2.id.start_date) }
    private val reportDate: TextView by lazy { root.findViewById<TextView>(R_2.id.report_date) }
    private val materialName: TextView by lazy { root.findViewById<TextView>(R_2.id.material_name) }
    private val image: ElberexImageComponentView by lazy { root.findViewById<ElberexImageComponentView>(R_2.id.image) }
    private val deadline: TextView by lazy { root.findViewById<TextView>(R_2.id.deadline) }

    override fun getTitle(): String = context.string(R_2.string.myresults_section_title)

    override fun getLayoutId() = R_2.layout.screen_program_details

    override fun bindView(view: View) {
        // The tires layout is always hidden here, and the button gets its default caption, which
        // setBtnText can later replace.
        tiresLayout.visibility = View.GONE

        openLearningItemBtn.setText(R_2.string.myresults_goto_learning_journey_button_text_copy)
        openLearningItemBtn.setOnClickListener() { presenter.onGoToProgramClick() }
    }

    fun setBtnText(text: String) {
        openLearningItemBtn.text = text
    }

    fun setStartDate(seconds: Long) {
        // Seconds are scaled to milliseconds for Date. For example, 86400 becomes 86400000, one
        // day after the epoch.
        startDate.text = format.format(Date(seconds * 1000))
    }

    fun showNoStartDate() {
        startDate.text = context.string(R_2.string.myresults_stat_report_no_date_hint_text)
    }

    fun setEndDate(seconds: Long) {
        reportDate.text = format.format(Date(seconds * 1000))
    }

    fun showNoEndDate() {
        reportDate.text = context.string(R_2.string.myresults_stat_report_no_date_hint_text)
    }

    fun setName(value: String) {
        materialName.text = value
    }

    fun setImage(value: Image?) {
        image.setImage(value)
    }

    fun setDeadline(percent: Int, deadlineInfo: StatusStringWithTextComponent?) {
        // The deadline view is made visible on every call, whether or not deadline info is given.
        deadline.visible()

        // With info, the text is the percent, a comma, then the info text lower-cased in the
        // default locale, coloured by its color resource if it has one. For example, 40 and
        // Overdue give "40%, overdue", and without info only "40%" is shown. The percent part
        // always uses the section_text colour.
        deadlineInfo?.let {
            deadline.text = SpannableBuilder()
                    .append("$percent%, ", ForegroundColorSpan(context.color(R_2.color.section_text)))
                    .let {
                        deadlineInfo.color?.let { color ->
                            val colorSpan = ForegroundColorSpan(context.color(color))
                            it.append(deadlineInfo.text.toString().lowercase(Locale.getDefault()), colorSpan)
                        } ?: it.append(deadlineInfo.text.toString().lowercase(Locale.getDefault()))
                    }?.spannableStringBuilder()
        } ?: run {
            deadline.text = SpannableBuilder()
                    .append("$percent%", ForegroundColorSpan(context.color(R_2.color.section_text)))
                    .spannableStringBuilder()
        }
    }

    fun showConnectionError() {
        // Takes the string resource from the learning programs module's R_2 rather than this
        // module's.
        Notifier.notify(root,
                com.elberex.learning_programs.R_2.string.common_internet_connect_error_alert_text,
                Notifier.Length.LONG)
    }
}
