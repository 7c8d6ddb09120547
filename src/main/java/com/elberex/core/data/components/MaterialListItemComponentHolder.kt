package com.elberex.core.data.components

import android.view.View
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.StatusComponent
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
        // The material's own statuses, less the empty one; a material without any shows only the checked mark.
        val statuses = (actualData.data[StatusComponent::class.java] as? StatusComponent)?.statusMaterials.orEmpty()
            .filter { it != StatusMaterial.NONE }
        if (statuses.isNotEmpty()) materialView.showStatus(statuses, actualData) else materialView.setIsChecked(actualData)
    }
}
