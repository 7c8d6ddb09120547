/*
 * Acts as a screen with no layout of its own that passes menu inflation, preparation and selection
 * to the hosted inner screen's view, falling back to base behavior.
 */
package com.elberex.attestation.screens.competencies.competenies_details

import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.elberex.core.screens.InnerScreen
import com.elberex.screens.android.screen.base.AndroidView
import com.elberex.screens.types.base.presenter.Presenter

/** Delegates menu handling to the view of the wrapped inner screen, if any */
class CompetenciesDetailsWrapperView : AndroidView<CompetenciesDetailsWrapperPresenter>() {
    /**
     * Recomputed on each access, and it is null unless the screen is an InnerScreen whose inner
     * view is an AndroidView.
     */
    private val menuView: AndroidView<out Presenter<*, *, *, *>>?
        get() = if (screen is InnerScreen<*>) {
            (screen as InnerScreen<*>).screen?.view as? AndroidView<out Presenter<*, *, *, *>>
        } else {
            null
        }

    override fun bindView(view: View) {

    }

    override fun getLayoutId() = 0

    override fun getMenuResourceId() = menuView?.menuResourceId ?: super.getMenuResourceId()

    override fun prepareMenu(menu: Menu?) {
        menuView?.prepareMenu(menu) ?: super.prepareMenu(menu)
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return menuView?.onMenuItemSelected(menuItem) ?: super.onMenuItemSelected(menuItem)
    }
}
