package com.elberex.core.screens.dropdown_select_screen

import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.services.OnRequestPageListener
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.screen.list.ListPresenter
import com.elberex.screens.routing.RouterWrapper
import com.elberex.screens.types.base.interactor.Interactor

/**
 * The presenter of a paged drop-down list ([DropdownSelectView]): it loads the pages and reacts
 * to taps on the items.
 */
abstract class DropdownSelectPresenter<I : Interactor, A : ScreenArguments> :
    ListPresenter<RouterWrapper, DropdownSelectView<*>, I, A>(),
    OnRequestPageListener,
    OnComponentClickListener
