package com.elberex.core.view.pagination

import android.view.View
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

/**
 * A row of a [LinearPaginationAdapter].
 */
abstract class LinearPaginationScreenViewHolder<DATA, P : Presenter<*, *, *, *>>(
    view: View,
    presenter: P
) : ScreenViewHolder<PaginationData<DATA>, P>(view, presenter)
