package com.elberex.core.screens.filter

import com.elberex.core.data.ComponentData
import com.elberex.core.providers.filter.FilterOption

/**
 * A tap on an option that carries a value of its own ([FilterOption.CustomState]): the row is
 * selected in its group with the value the option holds, and the availability of the other
 * options is worked out again.
 */
internal suspend fun onComponentClickSuspend(
    option: FilterOption.CustomState,
    presenter: FilterPresenter,
    item: ComponentData,
    groupId: Int
) {
    presenter.view.setSelectedInGroup(item, groupId)
    presenter.invalidateAvailability()
}
