package com.elberex.core.data.components

import com.elberex.core.data.ComponentData
import com.elberex.screens.android.screen.list.ListAdapter
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

/**
 * A list adapter of [ComponentData] rows.
 */
abstract class ComponentAdapter(
    presenter: Presenter<*, *, *, *>? = null
) : ListAdapter<Presenter<*, *, *, *>, ComponentData, ScreenViewHolder<ComponentData, Presenter<*, *, *, *>>>(presenter)
