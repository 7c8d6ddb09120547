/*
 * Shows one KPI's transactions as a paged, swipe-refreshable list, with a bottom sheet for
 * conditions and an alert for a tapped item. The adapter receives the pagination helper and the
 * presenter as click listener, so reaching the end of the list and taps flow back to
 * KpiDetailsPresenter. The presenter answers through setData, addData and the progress and error
 * methods. The pagination is built lazily from the presenter, so the presenter must be attached
 * before the adapter is created or resetPage is called.
 */
package com.elberex.results.screens.kpi.details

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView

import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.screens.ElberexListView
import com.elberex.core.services.Notifier
import com.elberex.core.services.OnRequestPageListener
import com.elberex.core.services.ScrollDownPagination
import com.elberex.core.view.ElberexButtonView
import com.elberex.core.dp
import com.elberex.core.toMarkDown
import com.elberex.results.R_2
import com.elberex.results.screens.kpi.details.adapter.KpiDetailsAdapter
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import javax.inject.Inject

class KpiDetailsView @Inject constructor(@IsTablet private val isTablet: Boolean)
    : ElberexListView<KpiDetailsPresenter, KpiDetailsAdapter>() {

    override fun getLayoutId() = R_2.layout.screen_kpi_transactions
    override fun getEmptyViewLayoutId() = R_2.layout.layout_kpi_transactions_placeholder

    /**
     * Lazy because the presenter is not available at construction time. The cast relies on the
     * presenter implementing OnRequestPageListener, which KpiDetailsPresenter does.
     */
    private val pagination: ScrollDownPagination by lazy { ScrollDownPagination(presenter as OnRequestPageListener) }

    override fun getTitle(): String? = presenter.arguments.title

    override fun isSwipeEnabled() = true

    override fun createAdapter(): KpiDetailsAdapter = KpiDetailsAdapter(pagination, presenter as OnComponentClickListener)

    fun setData(kpiList: List<ComponentData>) {
        adapter.setItems(kpiList)
    }

    fun addData(kpiList: List<ComponentData>) {
        adapter.addItems(kpiList)
    }

    fun showProgress() {
        fadeInProgress()
    }

    fun hideProgress() {
        fadeOutProgress()
        // Also ends the swipe-to-refresh indicator; the safe call covers a layout without a
        // refresh layout.
        refreshLayout?.isRefreshing = false
    }

    fun showConnectionError() {
        Notifier.notify(root, R_2.string.common_internet_connect_error_alert_text, Notifier.Length.LONG)
    }

    fun showConditionsDialog(conditions: String) {
        val bottomSheetDialog = BottomSheetDialog(root.context, R_2.style.BottomSheetDialogRound)

        // Inflated against root to get layout params but not attached, because the dialog takes
        // ownership of the view.
        val conditionsView = LayoutInflater.from(root.context).inflate(R_2.layout.dialog_conditions, root as ViewGroup, false)
        val conditionsText = conditionsView.findViewById<TextView>(R_2.id.conditions)
        val confirmBtn = conditionsView.findViewById<ElberexButtonView>(R_2.id.confirm_btn)
        val conditionsContainer = conditionsView.findViewById<ScrollView>(R_2.id.conditions_container)
        conditionsText.toMarkDown(conditions)
        confirmBtn.setOnClickListener {
            bottomSheetDialog.dismiss()
        }

        // The confirm button is enabled only once the conditions are scrolled to the end
        conditionsContainer.viewTreeObserver.addOnGlobalLayoutListener {
            // A layout pass also handles text short enough to fit: canScrollVertically(1) is then
            // false, so the button is enabled at once.
            confirmBtn.isEnabled = !conditionsContainer.canScrollVertically(1)
        }
        conditionsContainer.viewTreeObserver.removeOnGlobalLayoutListener {  }

        conditionsContainer.viewTreeObserver.addOnScrollChangedListener {
            // This is checked again on every scroll, so the button is enabled when the bottom is
            // reached and disabled again if the user scrolls back up.
            confirmBtn.isEnabled = !conditionsContainer.canScrollVertically(1)
        }

        bottomSheetDialog.setContentView(conditionsView)
        // The parent only exists after setContentView, so that call must come before
        // BottomSheetBehavior.from.
        val parent = conditionsView.parent as View
        val bottomSheetBehavior = BottomSheetBehavior.from(parent)

        bottomSheetDialog.setOnShowListener {
            // The peek height is set on show, once the content has been measured, so the sheet
            // opens at the full content height.
            bottomSheetBehavior.setPeekHeight(conditionsView.height)
        }
        bottomSheetDialog.show()
        if (isTablet) {
            // Applied after show; on tablets the sheet gets a fixed dimension width and full
            // height.
            bottomSheetDialog.window?.setLayout(
                root.context.resources.getDimensionPixelSize(
                    com.elberex.core.R_2.dimen.tablet_dialog_width
                ), ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    fun resetPage() {
        // A refresh works by resetting the pagination and then signalling that the list is
        // scrolled down, which makes it request a page from the presenter again.
        pagination.reset()
        pagination.onScrollIsDown()
    }

    fun showKpiDetailAlert(title:String,message:String){
        // Built with the view's context; its single close button only dismisses the dialog.
        MaterialAlertDialogBuilder(context)
            .setTitle(title)
            .setMessage(message)
            .setNegativeButton(R_2.string.common_close_button) { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    override fun bindView(view: View) {
        super.bindView(view)
    }
}
