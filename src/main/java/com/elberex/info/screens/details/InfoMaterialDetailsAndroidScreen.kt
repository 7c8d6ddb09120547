package com.elberex.info.screens.details

import com.elberex.info.InfoAndroidRouter
import com.elberex.info.screens.materials.MaterialsArguments
import com.elberex.info.screens.materials.MaterialsInteractor
import com.elberex.screens.Screen
import javax.inject.Inject

/**
 * One material of a category.
 */
class InfoMaterialDetailsAndroidScreen @Inject constructor(
    presenter: InfoMaterialDetailsPresenter,
    view: InfoMaterialDetailsAndroidView,
    interactor: MaterialsInteractor
) : Screen<InfoAndroidRouter, InfoMaterialDetailsPresenter, InfoMaterialDetailsAndroidView, MaterialsInteractor, MaterialsArguments>(presenter, view, interactor)
