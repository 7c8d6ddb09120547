/*
 * Runs the attestation list screen: it records analytics when the screen is shown, loads the list
 * and the "is new" flags, and opens a details screen when an item is tapped. showed starts the
 * analytics events and then calls onRefresh. onRefresh starts two coroutines on the main
 * dispatcher. One loads the flags on the IO dispatcher and passes them to the listener. The other
 * asks the interactor for items and gives the results to the view on the main thread.
 */
package com.elberex.attestation.screens.common.list

import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.core.getModuleConfiguration
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.screens.IsNewListener
import com.elberex.core.services.analytics.CoreAnalyticService
import com.elberex.core.services.repository.MainThreadEmitBuilder
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.screen.list.ListPresenter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

internal class AttestationListPresenter : ListPresenter<AttestationAndroidRouter, AttestationListView, AttestationListInteractor, ScreenArguments>(),
        OnComponentClickListener,
        CoroutineScope {

    override val coroutineContext: CoroutineContext
        get() = Job() + Dispatchers.Main

    /**
     * Receives the "is new" flags. Flags that load before setIsNewListener is called are dropped.
     */
    private var listener: IsNewListener? = null

    internal val tracker: CoreAnalyticService = BaseApp.getApplication()
        .assembly
        .getInstance(CoreAnalyticService::class.java)

    /**
     * Every time the screen is shown it also reloads, so returning to it fetches fresh data.
     */
    override fun showed() {
        tracker.startContentShowedEvent(screen::class.java.name)
        tracker.startActualContentShowedEvent(screen::class.java.name)
        super.showed()
        onRefresh()
    }

    override fun onRefresh() {
        super.onRefresh()
        launch {
            val id = getModuleConfiguration().id
            val data = withContext(Dispatchers.IO) { interactor.loadIsNewModel(id) }
            // Each flag goes to a fixed index: tests at 1, interview at 0 and competencies at 2.
            listener?.run {
                isNewChanged(1, data.tests)
                isNewChanged(0, data.interview)
                isNewChanged(2, data.competencies)
            }
        }
        launch(coroutineContext) {
            // setItems puts the rows into the view, and the loading state is cleared only when the
            // stream completes.
            interactor.getItems(
                    MainThreadEmitBuilder<List<ComponentData>>()
                            .onSuccess { items, _ -> view.setItems(items) }
                            .onCompleted { view.hideLoading() }
                            .build()
            )
        }
    }

    /**
     * A screen opens only when the item has both an id and a type string. A type other than
     * "test", "competency" or "survey" does nothing.
     */
    override fun onComponentClick(item: ComponentData, argument: String?) {
        (item.data.get(IdComponent::class.java) as? IdComponent)?.id?.let { id ->
            (item.data.get(TypeStringComponent::class.java) as? TypeStringComponent)?.run {
                when (type) {
                    "test" -> router.startTestDetailsScreen(id)
                    "competency" -> router.startCompetencyDetailsScreen(id)
                    "survey" -> router.startInterviewDetailsScreen(id)
                }
            }
        }
    }

    fun setIsNewListener(listener : IsNewListener) {
        this.listener = listener
    }
}
