package com.elberex.core.data.components

import android.view.View
import com.elberex.core.data.ComponentData
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

/**
 * A list row bound to a [ComponentData]; subclasses bind it in refreshState. Made by a [ComponentAdapter],
 * it has the adapter's presenter from the start (its init may use it).
 */
abstract class ComponentHolder(view: View) : ScreenViewHolder<ComponentData, Presenter<*, *, *, *>>(view, ComponentAdapter.building)
