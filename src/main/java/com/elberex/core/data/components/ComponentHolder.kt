package com.elberex.core.data.components

import android.view.View
import com.elberex.core.data.ComponentData
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

/**
 * A list row bound to a [ComponentData]; subclasses bind it in refreshState.
 */
abstract class ComponentHolder(view: View) : ScreenViewHolder<ComponentData, Presenter<*, *, *, *>>(view)
