/*
 * Shows a survey's answers as a list screen that the presenter drives through show and hide calls,
 * while the adapter built from that presenter holds a header row followed by answer rows. Clicks
 * on the floating button and on toolbar navigation go straight to the presenter. Loading is shown
 * by swapping the whole list area for a placeholder view, and the base class's progress hooks use
 * that same swap.
 */
package com.elberex.myteam.screens.answers_survey

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.elberex.core.bind
import com.elberex.core.data.ComponentData
import com.elberex.core.screens.ElberexListView
import com.elberex.core.services.Notifier
import com.elberex.core.view.ElberexToolbar
import com.elberex.myteam.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

internal class SurveyAnswersView :
        ElberexListView<SurveyAnswersPresenter, SurveyAnswersAdapter>() {

    private val actions: FloatingActionButton by bind(R.id.actions)
    private val emptyLayout: LinearLayout by bind(R.id.empty_view)
    private val listItems: RecyclerView by bind(R.id.list)
    private val screenList: View by bind(R.id.screen_list)
    private val listPlaceholder: View by bind(R.id.list_placeholder)
    private val toolbar: ElberexToolbar by bind(R.id.toolbar)

    override fun getLayoutId(): Int {
        return R.layout.screen_answers_survey_list
    }

    override fun bindView(view: View) {
        super.bindView(view)
        // Sets the list's height to wrap its rows; the params are assigned back so the view lays
        // itself out again with the new height.
        with(recyclerView) {
            val layoutParams = layoutParams
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            setLayoutParams(layoutParams)
        }
        actions.setOnClickListener {
            presenter.onFabClick()
        }
        toolbar.setNavigationOnClickListener {
            presenter.onExitBtnCLick()
        }

    }

    override fun setTitle(title : String?){
        super.setTitle(title)
        // A null title shows as an empty toolbar title.
        toolbar.title = title ?: ""
    }

    override fun createAdapter(): SurveyAnswersAdapter? {
        return SurveyAnswersAdapter(presenter)
    }

    fun showAnswers(questions: MutableList<ComponentData>) {
        adapter.showAnswers(questions)
    }

    fun showErrorCode() {
        Notifier.notify(root,R.string.common_internal_server_error_alert_text,Notifier.Length.LONG)
    }

    fun showHeader(headerComponentData: ComponentData) {
        adapter.showHeader(headerComponentData)
    }

    fun showConnectionError() {
        Notifier.notify(root,R.string.common_internet_connect_error_alert_text,Notifier.Length.LONG)
    }

    fun clearView() {
        adapter.clearItems()
    }

    fun hideEmptyView() {
        emptyLayout.visibility = View.GONE
    }

    fun showList() {
        listItems.visibility = View.VISIBLE
    }

    fun showPlaceholder(){
        // While bySwipe is true neither view changes, so the current rows stay visible.
        if(!bySwipe){
            listPlaceholder.visibility = View.VISIBLE
            screenList.visibility = View.GONE
        }
    }

    fun hidePlaceholder(){
        if(!bySwipe){
            listPlaceholder.visibility = View.GONE
            screenList.visibility = View.VISIBLE
        }
    }

    /**
     * Base-class progress calls reuse the placeholder swap, so they follow the same bySwipe check.
     */
    override fun fadeInProgress() {
        showPlaceholder()
    }

    override fun fadeOutProgress() {
        hidePlaceholder()
    }

    fun showRewardAction() {
        actions.show()
    }

    fun hideRewardAction() {
        actions.hide()
    }

    fun showProgress() = showPlaceholder()

    fun hideProgress() = hidePlaceholder()

    /** The list with only the header and the empty row the presenter sets. */
    fun showEmpty() {
        hideEmptyView()
        showList()
    }

    fun showContent() {
        hideEmptyView()
        showList()
    }

    /** Replaces the rows: the first item is the header, the rest are the questions. */
    fun showQuestions(items: List<ComponentData>) {
        // Old rows are cleared first so nothing from an earlier load remains. With three items,
        // the first becomes the header and the other two become answers. An empty list gives no
        // header and an empty answer list.
        adapter.clearItems()
        items.firstOrNull()?.let { adapter.showHeader(it) }
        adapter.showAnswers(items.drop(1))
    }
}
