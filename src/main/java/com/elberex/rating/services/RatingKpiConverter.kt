/*
 * Turns a list of rating KPI records into a one-entry map whose key is a group header and whose
 * value holds one component set per record. The header has id -1, a group marker and the total of
 * all points. Each child has an optional module link, its id, its title and its points, plus a
 * lock, click, or timestamp marker when that record's data calls for one. Empty input gives an
 * empty map.
 */
package com.elberex.rating.services

import com.elberex.core.app.BaseApp
import com.elberex.core.data.ClickableComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsGroupComponent
import com.elberex.core.data.IsLockComponent
import com.elberex.core.data.ModuleComponent
import com.elberex.core.data.PointsComponent
import com.elberex.core.data.TimestampComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.rating.services.dtos.RatingKpiDto

class RatingKpiConverter {

    /**
     * Lazy, so the configuration lookup waits until the first child is built, not when the
     * converter is constructed.
     */
    private val configurationManager: ConfigurationManager by lazy {
        BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java)
    }

    fun mapKpi(
        isCurrentUser: Boolean,
        data: List<RatingKpiDto>
    ): Map<ComponentData, List<ComponentData>> {
        val header = ComponentData {
            +IdComponent(-1)
            +IsGroupComponent
            val sum = data.sumBy {
                it.ratingPoints
            }
            // Points of 5 and -5 sum to 0, so such a header gets no PointsComponent at all.
            if (sum != 0) +PointsComponent(sum)
        }

        val children = data.map { dto ->
            ComponentData {
                // Looked up again for every record; if no "results" module is configured, the
                // child simply has no ModuleComponent.
                configurationManager.getModuleConfigurationForType("results").firstOrNull()
                    ?.let { config ->
                        +ModuleComponent(config.id, config.title ?: "")
                    }
                +IdComponent(dto.id)
                if (dto.isAvailable == 0) +IsLockComponent
                if (isCurrentUser) +ClickableComponent()
                +TitleComponent(dto.name)
                if (dto.date > 0) +TimestampComponent(dto.date)
                +PointsComponent(dto.ratingPoints)
            }
        }

        // The header is never returned on its own, so an empty list yields no group.
        return if (children.isEmpty()) {
            emptyMap()
        } else {
            mapOf(
                header to children
            )
        }
    }

}
