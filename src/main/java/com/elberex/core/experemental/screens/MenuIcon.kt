package com.elberex.core.experemental.screens

import android.view.View
import android.widget.ImageView
import com.elberex.core.R
import com.elberex.core.app.BaseApp
import com.elberex.core.experemental.screens.viewmodel.getLifeCycleScope
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.core.gone
import com.elberex.core.utils.ViewUtils
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.visible
import com.elberex.screens.android.app.activity.ContainerActivity
import kotlinx.coroutines.launch

/**
 * A module's home bar: the menu icon opens the side menu and carries the dot of news while another
 * module has new items, as on Events' home.
 */
fun AndroidScreen.showMenuIcon(toolbar: ElberexToolbar) {
    val isNewEntityRepository = BaseApp.getApplication().assembly.getInstance(IsNewEntityRepository::class.java)
    val newIconView = View.inflate(context, R.layout.view_menu, null)
    getLifeCycleScope().launch {
        isNewEntityRepository.isNewElsewhere(module.id).collect { isNew ->
            newIconView.findViewById<ImageView>(R.id.is_new).let { if (isNew) it.visible() else it.gone() }
            toolbar.navigationIcon = ViewUtils.convertLayoutToImage(context, newIconView)
        }
    }
    toolbar.setNavigationOnClickListener {
        (context as? ContainerActivity)?.openDrawer()
    }
}
