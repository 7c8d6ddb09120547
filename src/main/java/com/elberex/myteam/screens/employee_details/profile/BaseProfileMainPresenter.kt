package com.elberex.myteam.screens.employee_details.profile

import com.data.rewards.screens.rewards.RewardsClickListener
import com.elberex.core.data.user.UserStorage
import com.elberex.core.events.AppEventBus
import com.elberex.core.screens.support_chooser.EmailAppLauncher
import com.elberex.core.screens.support_chooser.PhoneCallAppLauncher
import com.elberex.core.services.ModuleAvailabilityProvider
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.analytics.AnalyticManager
import com.elberex.myteam.data.models.ParentId
import com.elberex.screens.routing.RouterWrapper
import com.elberex.screens.types.base.presenter.Presenter

/**
 * The logic shared by the profile screens (an employee's, seen by the manager, or the user's own):
 * loading the widgets of the two tabs, the clicks on widgets, rewards and groups, and the contact
 * rows of the data tab (a phone is confirmed in a dialog before it is dialled, a missing phone or
 * e-mail is explained in a dialog).
 */
abstract class BaseProfileMainPresenter<ROUTER : RouterWrapper, INTERACTOR : BaseProfileMainInteractor, ARGUMENTS : ProfileMainArguments, PRESENTER : BaseProfileMainPresenter<ROUTER, INTERACTOR, ARGUMENTS, PRESENTER, VIEW>, VIEW : BaseProfileMainAndroidView<ROUTER, INTERACTOR, ARGUMENTS, VIEW, PRESENTER>>(
    protected val moduleAvailabilityProvider: ModuleAvailabilityProvider,
    protected val moduleDescriptionProvider: ModuleDescriptionProvider,
    protected val tracker: AnalyticManager,
    protected val userStorage: UserStorage,
    protected val eventBus: AppEventBus,
    private val phoneCallAppLauncher: PhoneCallAppLauncher,
    private val emailAppLauncher: EmailAppLauncher
) : Presenter<ROUTER, VIEW, INTERACTOR, ARGUMENTS>(), WidgetClick, RewardsClickListener {

    /** Whether the profile shown is the signed-in user's own. */
    abstract fun isCurrentUser(): Boolean

    /** Loads the widgets of the profile of user [id], seen from [parentId] (a manager or a group). */
    abstract fun getWidgets(id: Int, parentId: ParentId)

    /** Pull to refresh: loads the widgets again. */
    abstract fun refresh()

    /** The screen's views are there: its widgets load. */
    override fun viewCreated() {
        super.viewCreated()
        refresh()
    }

    /** A group row of the data tab, [parentId] being the group's id. */
    abstract fun onGroupClick(parentId: Int?)

    fun onPhoneClick(phone: String) {
        view.showPhoneDialog(phone)
    }

    fun onPhoneDialogClick(phone: String) {
        phoneCallAppLauncher.start(phone)
    }

    fun onEmailClick(email: String) {
        emailAppLauncher.start(email = email)
    }

    fun onEmptyPhoneClick() {
        view.showEmptyPhoneDialog()
    }

    fun onEmptyEmailClick() {
        view.showEmptyEmailDialog()
    }

    fun onChiefEmailClick(email: String) {
        emailAppLauncher.start(email = email)
    }

    fun onChiefPhoneClick(phone: String) {
        view.showPhoneDialog(phone)
    }
}
