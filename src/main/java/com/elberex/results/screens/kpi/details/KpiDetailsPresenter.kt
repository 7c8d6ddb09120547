/*
 * Drives the transaction list of a single KPI. It loads the list page by page from the interactor
 * and turns item clicks into either a conditions sheet or an alert summarising the tapped
 * transaction. A refresh resets the view's pagination, which then asks for pages through
 * onLoadPage; page 1 replaces the list and later pages are appended. On tablets the first load
 * starts as soon as the arguments are set, and on phones when the screen is shown.
 */
package com.elberex.results.screens.kpi.details

import com.elberex.core.data.CommentComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.CountFloatComponent
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.TimestampComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.events.AppEventBus
import com.elberex.core.getFormattedString
import com.elberex.core.services.OnLoadPageFinishCallback
import com.elberex.core.services.OnRequestPageListener
import com.elberex.core.services.repository.runCoroutine
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.trimTrailingZero
import com.elberex.results.ResultsAnalyticsService
import com.elberex.results.ResultsAndroidRouter
import com.elberex.screens.android.screen.list.ListPresenter

import javax.inject.Inject

class KpiDetailsPresenter @Inject constructor(
    val timeHandler: ElberexTimeHandler,
    @IsTablet val isTablet: Boolean,
    val eventBus: AppEventBus,
    val analyticsService: ResultsAnalyticsService
) : ListPresenter<ResultsAndroidRouter, KpiDetailsView, KpiDetailsInteractor, KpiDetailsArguments>(),
    OnComponentClickListener, OnRequestPageListener
{
    companion object{
        const val TypeTransaction = "kpi"
        const val TypeDate = "date"
        const val TypeHeader = "header"
    }

    // Builds the alert text from several parts. The first line is the formatted count with its
    // unit text, then the comment if it is non-empty, then the timestamp's date and time. The
    // alert appears only when a TitleComponent with a non-null title is present.
    fun onKpiActionItemClick (data: ComponentData){
        analyticsService.sendKpiDetailsOpenEvent()
        val alertTextBuilder = StringBuilder()
        val component = data.data[CountFloatComponent::class.java] as? CountFloatComponent
        var filterText = component?.text
        val count = (data.data[CountFloatComponent::class.java] as? CountFloatComponent)?.value
        // A one-character unit such as "%" is written directly after the number. A longer unit is
        // separated by a space, so the line reads as the count then "%", or the count, a space and
        // "pts".
        if (filterText?.length==1)
            alertTextBuilder.append(count?.getFormattedString()?.trimTrailingZero())
                .append(filterText)
                .appendLine()
        else {
            alertTextBuilder.append(
                count?.getFormattedString()?.trimTrailingZero()
            ).append(' ')
                .append(filterText)
                .appendLine()
        }
        (data.data[CommentComponent::class.java] as? CommentComponent)?.let {
            if (!it.comment.isNullOrEmpty()) {
                alertTextBuilder.append(it.comment).appendLine()
            }
        }
        (data.data[TimestampComponent::class.java] as? TimestampComponent)?.let {
            val date = timeHandler.getDateWithYY(it.timeMs)
            val time = timeHandler.getTime(view.context, it.timeMs)
            // No line break follows, so the date and time always form the last line of the
            // message.
            alertTextBuilder.append("$date, $time")
        }
        (data.data[TitleComponent::class.java] as? TitleComponent)?.let { title->
            title.title?.let { description ->
                view.showKpiDetailAlert(description, alertTextBuilder.toString())
            }
        }
    }

    override fun onComponentClick(item: ComponentData, argument: String?) {
        // The "conditions" argument opens the sheet, but only when the item carries a description.
        // Any other argument, including null, opens the transaction alert.
        if (argument == "conditions") {
            (item.data[DescriptionComponent::class.java] as? DescriptionComponent)?.description?.let {
                analyticsService.sendConditionsOpenEvent()
                view.showConditionsDialog(it)
            }
        } else
        onKpiActionItemClick(item)
    }

    override fun onRefresh() {
        // Refresh does not load directly; it resets the view's pagination, which requests pages
        // back through onLoadPage.
        view.resetPage()
    }

    override fun setArguments(arguments: KpiDetailsArguments) {
        super.setArguments(arguments)
        // The isTablet checks here and in showed are exact opposites, so each device starts its
        // first load in only one of the two places.
        if (isTablet) {
            onRefresh()
        }
    }

    override fun showed() {
        super.showed()
        if (!isTablet) {
            onRefresh()
        }
    }

    override fun onLoadPage(page: Int, onLoadCallback: OnLoadPageFinishCallback) {
        // When offline, no request is made. The list is cleared, the error is shown and the page
        // is reported as failed.
        if (interactor.isOnline()) {
            runCoroutine<List<ComponentData>> {
                execute { interactor.getKpiDetails(arguments, page) }
                onStart { view.showProgress() }
                onError {
                    view.showConnectionError()
                    onLoadCallback.onLoadPageFinish(false)
                }
                onSuccess { result ->
                    if (page == 1) view.setData(result) else view.addData(result)
                    // Whether the page had any items is passed to the pagination callback.
                    onLoadCallback.onLoadPageFinish(result.isNotEmpty())
                }
                // Progress is hidden here, not inside onSuccess or onError.
                onCompleted { view.hideProgress() }
            }
        } else {
            view.setData(arrayListOf())
            view.showConnectionError()
            onLoadCallback.onLoadPageFinish(false)
            view.hideProgress()
        }
    }
}
