package com.elberex.core.screens.material_list

import com.elberex.core.data.MaterialListBean
import com.elberex.screens.types.base.presenter.Presenter

/**
 * The presenter of a list of materials shown with [MaterialHolder]: it opens a tapped material
 * and says which one is selected (the one shown beside the list on tablets).
 */
abstract class MaterialCommonListPresenter<R, V, I, A> : Presenter<R, V, I, A>() {

    private var selected: MaterialListBean? = null

    open fun onMaterialClick(material: MaterialListBean) {
        selected = material
    }

    open fun isMaterialSelected(material: MaterialListBean): Boolean = selected == material
}
