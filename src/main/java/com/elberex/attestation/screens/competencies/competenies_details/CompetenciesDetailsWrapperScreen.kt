/*
 * Picks an inner screen once, in onCreate, from whether the test has results. It builds that
 * screen inside this screen's view and then forwards showed, hided and destroy to it.
 */
package com.elberex.attestation.screens.competencies.competenies_details

import android.view.ViewGroup
import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.attestation.screens.common.competency.CompetenciesArguments
import com.elberex.attestation.screens.competencies.competencies_result.CompetenciesResultScreen
import com.elberex.core.app.BaseApp
import com.elberex.core.screens.InnerScreen
import com.elberex.screens.Screen
import javax.inject.Inject

/**
 * A competency test's page: it holds the result screen once an attempt was finished, else the
 * details screen, and lends its toolbar menu to the one it holds.
 */
class CompetenciesDetailsWrapperScreen @Inject constructor(
    presenter: CompetenciesDetailsWrapperPresenter,
    view: CompetenciesDetailsWrapperView,
    interactor: CompetenciesDetailsInteractor
) : Screen<AttestationAndroidRouter, CompetenciesDetailsWrapperPresenter, CompetenciesDetailsWrapperView, CompetenciesDetailsInteractor, CompetenciesArguments>(
    presenter, view, interactor
), InnerScreen<Screen<*, *, *, *, *>> {

    override var screen: Screen<*, *, *, *, *>? = null
        private set

    override fun onCreate() {
        // The choice is made only here, so a result finished later appears only when the page is
        // created again.
        val innerClass = if (presenter.showsResult()) CompetenciesResultScreen::class.java else CompetenciesDetailsScreen::class.java
        @Suppress("UNCHECKED_CAST")
        val inner = BaseApp.getApplication().assembly.getInstance(innerClass) as Screen<AttestationAndroidRouter, *, *, *, CompetenciesArguments>
        inner.router = router
        // The router and the same arguments are set before construct and created, because the
        // inner presenter reads arguments.id and the result interactor casts them to
        // CompetenciesArguments.
        inner.arguments = arguments
        val container = view.root as ViewGroup
        inner.view.initAndroidView(container, view.progress, view.activity)
        inner.construct()
        inner.created()
        inner.view.addToContainer(container)
        // Set last, so the lifecycle calls below reach the inner screen only once it is built;
        // before that they do nothing.
        screen = inner
    }

    override fun onShowed() {
        screen?.showed()
    }

    override fun onHided() {
        screen?.hided()
    }

    override fun onDestroy() {
        screen?.destroy()
    }
}
