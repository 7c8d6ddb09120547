package com.elberex.core.screens.filter

import com.elberex.core.data.ComponentData
import com.elberex.core.providers.filter.FilterOption
import com.elberex.core.providers.filter.data.SelectFilter

/**
 * A tap on an option that carries a value of its own ([FilterOption.CustomState]): a select option
 * opens its picker first; the row is selected in its group while the option holds a value, and the
 * availability of the other options is worked out again.
 */
internal suspend fun onComponentClickSuspend(
    option: FilterOption.CustomState,
    presenter: FilterPresenter,
    item: ComponentData,
    groupId: Int
) {
    (option as? SelectFilter.SelectOption)?.select()
    presenter.view.setSelectedInGroup(item, groupId, option.isSelected)
    presenter.invalidateAvailability()
}
