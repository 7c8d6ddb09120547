package com.elberex.myteam.screens.employee_details

import com.elberex.myteam.services.dtos.filter.UserFilterDto

/**
 * The employee's materials filter before the widgets load: a filter just changed on the filter
 * screen is saved (and the flag cleared, so a failed save is not retried), else the stored one is
 * read.
 */
internal suspend fun EmployeeDetailsPresenter.loadUserFilter(): UserFilterDto? =
    if (isFilterChanged) {
        isFilterChanged = false
        interactor.saveFilter(filterController.arguments)
    } else {
        interactor.getFilter()
    }
