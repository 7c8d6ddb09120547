package com.elberex.attestation.screens.common.list

import android.view.View
import com.elberex.attestation.R_2
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.bind
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.view.adapters.materials.LearningProgramMaterialsAdapter
import com.elberex.screens.android.screen.list.AndroidListView

/**
 * Shows the attestation materials as a swipe-to-refresh list. Taps go to the presenter, and a
 * skeleton loading state stays visible until the presenter calls hideLoading.
 */
internal open class AttestationListView : AndroidListView<AttestationListPresenter, ComponentAdapter>() {

    /**
     * Индикатор загрузки данных
     */
    private val emptyFrameView: EmptyFrameView by bind(R_2.id.empty_view)

    /**
     * This cast works because AttestationListPresenter implements OnComponentClickListener.
     */
    override fun createAdapter(): LearningProgramMaterialsAdapter = LearningProgramMaterialsAdapter((presenter as OnComponentClickListener))

    override fun getLayoutId(): Int = R_2.layout.screen_attestation_main

    override fun getEmptyViewLayoutId(): Int = R_2.layout.layout_empty_view

    override fun bindView(view: View) {
        super.bindView(view)
        // The skeleton layout must be registered for the Loading state before that state is
        // selected, so that the skeleton is what appears.
        emptyFrameView.setStateView(EmptyFrameView.State.Loading, R_2.layout.skeleton_materials_list)
        emptyFrameView.setState(EmptyFrameView.State.Loading)
    }

    /**
     * @param items список данных
     */
    fun setItems(items: List<ComponentData>) {
        // Stops the pull-to-refresh spinner when new data arrives. The safe call skips this when
        // there is no refresh layout.
        refreshLayout?.isRefreshing = false
        (adapter as ComponentAdapter).setItems(items)
    }

    /**
     * Скрываем индикатор загрузки
     */
    fun hideLoading() {
        // Switches from the skeleton to the list. The presenter calls this once loading completes.
        emptyFrameView.setState(EmptyFrameView.State.List)
    }

    override fun isSwipeEnabled(): Boolean = true
}
