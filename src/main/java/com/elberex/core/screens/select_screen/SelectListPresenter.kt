package com.elberex.core.screens.select_screen

import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.services.OnRequestPageListener
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.screen.list.ListPresenter
import com.elberex.screens.routing.RouterWrapper
import com.elberex.screens.types.base.interactor.Interactor

/**
 * The presenter of a paged, searchable list to pick an item from ([SelectListView]).
 */
abstract class SelectListPresenter<I : Interactor, A : ScreenArguments> :
    ListPresenter<RouterWrapper, SelectListView<*>, I, A>(),
    OnRequestPageListener,
    OnComponentClickListener {

    /** The search text changed; the list is loaded again for it. */
    abstract fun onSearchChange(query: String)
}
