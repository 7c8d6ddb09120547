/*
 * Turns a subcategory into a group ComponentData whose parent id is its own id. It carries a count
 * of its new materials and a list of its materials, each converted by a single shared
 * InfoMaterialMapper.
 */
package com.elberex.info.services

import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsGroupComponent
import com.elberex.core.data.IsNewCountComponent
import com.elberex.core.data.ItemComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.OrderComponent
import com.elberex.core.data.ParentIdComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.services.repository.Mapper
import com.elberex.info.data.local.InfoSubCategory

internal class InfoSubCategoryMapper : Mapper<InfoSubCategory, ComponentData> {

    private val materialMapper = InfoMaterialMapper()

    override fun map(from: InfoSubCategory): ComponentData = ComponentData {
        +IdComponent(from.id)
        +IsGroupComponent
        +ParentIdComponent(from.id)
        +OrderComponent(from.order)
        +TitleComponent(from.name)
        +ItemComponent(from)

        // Materials are ordered with the highest order first, so orders 1, 3, 2 become 3, 2, 1.
        // The new count below reads the unsorted list, which gives the same number because
        // counting does not depend on order.
        val materials = from.materials
            .sortedByDescending { it.order }
            .map { materialMapper.map(it) }

        +IsNewCountComponent(from.materials.count { it.isNew })

        +ListComponent(materials)
    }
}
