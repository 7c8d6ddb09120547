/*
 * Fills the answer details screen. Each header view is set from the matching component of the
 * loaded details, and the fields go to a list adapter that reports taps to the presenter. An empty
 * or missing text hides its view, and the status string picks both the label and the colour style.
 */
package com.elberex.tasks.screens.history_task_detalization

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.data.CommentComponent
import com.elberex.core.data.CommentsListComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IndicatorComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.PointsFromMaxPointsComponent
import com.elberex.core.data.StringDateComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.gone
import com.elberex.core.visible
import com.elberex.screens.android.screen.base.AndroidView
import com.elberex.tasks.R
import com.elberex.tasks.screens.history_task_detalization.adapter.FieldsDetailsAdapter

/**
 * The answer's header (task, status, points, reviewer, review date and comment, when it was sent)
 * over the list of its fields.
 */
class HistoryTaskDetailsView : AndroidView<HistoryTaskDetailsPresenter>() {

    private lateinit var adapter: FieldsDetailsAdapter

    override fun getLayoutId(): Int = R.layout.screen_history_task_details

    override fun getTitle(): String = context.getString(R.string.tasks_answer_details_title_text)

    override fun bindView(view: View) {
        // The presenter is the click listener, so file taps reach its onComponentClick.
        adapter = FieldsDetailsAdapter(presenter, false)
        val list = view.findViewById<RecyclerView>(R.id.list)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        view.findViewById<View>(R.id.improve_button).setOnClickListener { presenter.onImproveClick() }
    }

    fun setData(data: ComponentData) {
        val root = root
        root.findViewById<TextView>(R.id.title).text = data[TitleComponent::class.java]?.title
        val state = data[IndicatorComponent::class.java]?.status
        val status = root.findViewById<StatusTextView>(R.id.status)
        // Each known status maps to a label; any other value, or no value, gives an empty label
        // and the NONE style below.
        status.text = when (state) {
            "completed" -> context.getString(R.string.common_accepted_status_text)
            "failed" -> context.getString(R.string.common_declined_status_text)
            "rejected" -> context.getString(R.string.common_needs_improvement_status_text)
            "checking" -> context.getString(R.string.common_under_check_text)
            else -> ""
        }
        status.setStatus(
            when (state) {
                "completed" -> StatusMaterial.SUCCESS
                "failed" -> StatusMaterial.FAILURE
                "rejected" -> StatusMaterial.IN_PROGRESS
                "checking" -> StatusMaterial.ON_CHECKING
                else -> StatusMaterial.NONE
            }
        )
        val points = root.findViewById<TextView>(R.id.points)
        // With 3 of 5 points, the text is formatted from 3 and 5; without the component, the view
        // is hidden.
        data[PointsFromMaxPointsComponent::class.java]?.let {
            points.text = context.getString(R.string.tasks_points_of_max_text, it.earnPoints, it.maxPoints)
            points.visible()
        } ?: points.gone()
        // The reviewer is the title of the first comment in the comments list; with no comments,
        // the line is hidden.
        setText(root, R.id.reviewer_text, data[CommentsListComponent::class.java]?.items?.firstOrNull()?.get(TitleComponent::class.java)?.title)
        setText(root, R.id.review_date, data[DescriptionComponent::class.java]?.description)
        setText(root, R.id.comment, data[CommentComponent::class.java]?.comment)
        setText(root, R.id.sent_date, data[StringDateComponent::class.java]?.date)
        // Matches the check in onImproveClick, so the button shows only when a tap on it can act.
        root.findViewById<View>(R.id.improve_button).visibility = if (state == "rejected") View.VISIBLE else View.GONE
        adapter.items = data[ListComponent::class.java]?.items.orEmpty()
    }

    fun showError() {
        // Only the field list is cleared; the header keeps whatever it showed before.
        adapter.items = emptyList()
    }

    /**
     * Sets the text and hides the view when the text is null or empty, so missing parts take no
     * space.
     */
    private fun setText(root: View, id: Int, text: String?) {
        val view = root.findViewById<TextView>(id)
        view.text = text
        view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
