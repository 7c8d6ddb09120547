/*
 * Binds the employees presenter, view and interactor into one screen and, as a pager toolbar
 * listener, fills the shared toolbar with the view's menu.
 */
package com.elberex.myteam.screens.employees

import com.elberex.core.experemental.screens.ElberexPagerScreen
import com.elberex.core.view.ElberexToolbar
import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.screens.Screen
import javax.inject.Inject

internal class EmployeesAndroidScreen @Inject constructor(
    presenter: EmployeesPresenter,
    view: EmployeesView,
    interactor: EmployeesInteractor
) : Screen<MyTeamAndroidRouter, EmployeesPresenter,EmployeesView, EmployeesInteractor, EmployeesSelectedArgument>(presenter, view, interactor), ElberexPagerScreen.ToolbarListener {

    override fun updateToolbar(toolbar: ElberexToolbar) {
        toolbar.inflateMenu(view.menuResourceId)
        toolbar.setOnMenuItemClickListener {
            view.onMenuItemSelected(it)
        }
        // Runs after inflation so the view can find the search and filter items in that menu.
        view.prepareMenu(toolbar.menu)
    }
}
