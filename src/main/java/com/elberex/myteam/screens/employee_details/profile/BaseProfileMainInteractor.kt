package com.elberex.myteam.screens.employee_details.profile

import com.elberex.screens.types.base.interactor.Interactor

/**
 * The interactor of a profile screen; the own profile and an employee's profile each load their
 * widgets in their own subclass.
 */
abstract class BaseProfileMainInteractor : Interactor() {

    /** Whether the device is online. */
    abstract fun isOnline(): Boolean
}
