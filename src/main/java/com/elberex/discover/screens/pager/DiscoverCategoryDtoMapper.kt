/*
 * Converts a category DTO into ComponentData holding its id and order, plus a title only when the
 * name is non-null.
 */
package com.elberex.discover.screens.pager

import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.OrderComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.services.repository.Mapper
import com.elberex.discover.data.dto.get.DiscoverCategoryDTO

class DiscoverCategoryDtoMapper : Mapper<DiscoverCategoryDTO, ComponentData> {
    override fun map(from: DiscoverCategoryDTO) = ComponentData {
        +IdComponent(from.id)
        from.name?.let { +TitleComponent(it) }
        +OrderComponent(from.order)
    }
}
