package com.elberex.core.view.adapters.tags

import com.elberex.core.screens.BaseRouter
import com.elberex.screens.Screen
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/**
 * All the tags of a list, as a grid (a sheet on tablets).
 */
class TagsScreen @Inject constructor(
    presenter: TagsPresenter,
    view: TagsAndroidView,
    interactor: Interactor
) : Screen<BaseRouter, TagsPresenter, TagsAndroidView, Interactor, TagsArguments>(presenter, view, interactor)
