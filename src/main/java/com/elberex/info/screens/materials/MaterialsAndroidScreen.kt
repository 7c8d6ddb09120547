package com.elberex.info.screens.materials

import com.elberex.info.InfoAndroidRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/**
 * The materials of a category, grouped by subcategory.
 */
class MaterialsAndroidScreen @Inject constructor(
    presenter: MaterialsPresenter,
    view: MaterialsAndroidView,
    interactor: MaterialsInteractor
) : Screen<InfoAndroidRouter, MaterialsPresenter, MaterialsAndroidView, MaterialsInteractor, MaterialsArguments>(presenter, view, interactor)
