/*
 * Widgets are looked up once in bindView, and the open button forwards taps to the presenter. The
 * presenter then pushes each material it gets through setMaterial, possibly more than once, and
 * reports a failed fetch through showConnectionError.
 */
package com.elberex.info.screens.details

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.elberex.core.gone
import com.elberex.core.screens.details.BaseDetailsView
import com.elberex.core.services.Notifier
import com.elberex.core.toSimpleMarkDown
import com.elberex.core.view.image.ElberexImageView
import com.elberex.core.visible
import com.elberex.info.R_2
import com.elberex.info.data.local.InfoMaterial
import javax.inject.Inject

/**
 * A material: its image, name, description and text, and the button that opens its file or link.
 */
class InfoMaterialDetailsAndroidView @Inject constructor() : BaseDetailsView<InfoMaterialDetailsPresenter>() {

    /**
     * These are set in bindView. Reading any of them before it runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var image: ElberexImageView
    private lateinit var title: TextView
    private lateinit var description: TextView
    private lateinit var text: TextView
    private lateinit var open: Button

    override fun getLayoutId(): Int = R_2.layout.screen_info_material_details

    override fun bindView(view: View) {
        image = view.findViewById(R_2.id.image)
        title = view.findViewById(R_2.id.title)
        description = view.findViewById(R_2.id.description)
        text = view.findViewById(R_2.id.text)
        open = view.findViewById(R_2.id.open_button)
        open.setOnClickListener { presenter.onOpenClick() }
    }

    fun setMaterial(material: InfoMaterial) {
        setTitle(material.name)
        title.text = material.name
        // Each optional part is shown or hidden on every call, so a refetched material without an
        // image or text does not keep the previous one's views.
        material.image?.let { image.setImage(it); image.visible() } ?: image.gone()
        // A blank description or text counts as missing, just like null.
        material.description?.takeIf { it.isNotBlank() }?.let { description.toSimpleMarkDown(it); description.visible() } ?: description.gone()
        material.text?.takeIf { it.isNotBlank() }?.let { text.toSimpleMarkDown(it); text.visible() } ?: text.gone()
        // The button appears only for the two cases onOpenClick handles: a link, or a material
        // with a file.
        if (material.isLink || material.file != null) open.visible() else open.gone()
    }

    fun showConnectionError() {
        Notifier.notify(root, R_2.string.common_internet_connect_error_alert_text, Notifier.Length.LONG)
    }
}
