package com.elberex.core.view.adapters.tags

import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.screens.BaseRouter
import com.elberex.screens.android.screen.list.ListPresenter
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/**
 * Shows all the tags of the arguments; a tapped tag, when tags can be picked, is handed back and
 * the screen closes.
 */
class TagsPresenter @Inject constructor() :
    ListPresenter<BaseRouter, TagsAndroidView, Interactor, TagsArguments>(),
    OnComponentClickListener {

    override fun viewCreated() {
        super.viewCreated()
        view.setTitle(arguments.title)
        view.setItems(arguments.items)
    }

    override fun onComponentClick(item: ComponentData, argument: String?) {
        if (arguments.isSelectableTags) {
            back()
            arguments.listener(item)
        }
    }
}
