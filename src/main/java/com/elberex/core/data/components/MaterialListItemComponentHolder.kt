package com.elberex.core.data.components

import android.view.View
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.StatusComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.view.AbstractMaterialComponentView

/**
 * A material row of a plain list; a tap on the row goes to the listener with the row's data.
 */
open class MaterialListItemComponentHolder(
    itemView: View,
    listener: OnComponentClickListener? = null
) : ComponentHolder(itemView) {

    private val materialView: AbstractMaterialComponentView =
        itemView.findViewById(R_2.id.material_view)

    init {
        listener?.let {
            itemView.setOnClickListener {
                actualData?.let { componentData -> listener.onComponentClick(componentData) }
            }
        }
    }

    override fun refreshState(actualData: ComponentData?) {
        actualData ?: return
        materialView.setMaterial(actualData)
        // The material's own statuses, less the empty one, and its new mark; a material without any shows only the checked mark.
        val statuses = (actualData.data[StatusComponent::class.java] as? StatusComponent)?.statusMaterials.orEmpty()
            .filter { it != StatusMaterial.NONE } + listOfNotNull(StatusMaterial.NEW.takeIf { IsNewComponent in actualData })
        if (statuses.isNotEmpty()) materialView.showStatus(statuses, actualData) else materialView.setIsChecked(actualData)
        // Its description (questions, on checking, locked) under its title, unless it is the title.
        val description = actualData[DescriptionComponent::class.java]?.description.takeIf { TitleComponent::class.java in actualData }
        materialView.setInfoView(if (description.isNullOrEmpty()) View.GONE else View.VISIBLE, description.orEmpty(), null)
    }
}
