package com.elberex.core.view.pagination

import android.view.View
import com.elberex.screens.types.base.presenter.Presenter

/**
 * The loading row at an end of a two-way paged list; its layout is a progress bar only.
 */
class LoadingScreenViewHolder<DATA, P : Presenter<*, *, *, *>>(
    view: View,
    presenter: P
) : LinearPaginationScreenViewHolder<DATA, P>(view, presenter) {

    override fun refreshState(actualData: PaginationData<DATA>) = Unit
}
