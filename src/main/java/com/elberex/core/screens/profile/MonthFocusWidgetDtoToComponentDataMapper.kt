/*
 * Builds one dashboard row by adding components one after another inside the ComponentData block,
 * so the row holds only what this item has. Likes and views are added only for the "discover"
 * kind. The kind name is turned into the icon name the provider expects before the fallback
 * picture is looked up. The new mark and the progress status are gathered into one list, so a
 * single status component can carry both.
 */
package com.elberex.core.screens.profile

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.data.api.Image
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.ImageErrorComponent
import com.elberex.core.data.LikeComponent
import com.elberex.core.data.ModuleComponent
import com.elberex.core.data.ParentIdComponent
import com.elberex.core.data.StatusComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.ViewsComponent
import com.elberex.core.providers.ContentIconProvider
import com.elberex.core.services.repository.Mapper
import com.elberex.core.toBoolean
import com.elberex.core.view.results_widget.MonthFocusWidgetDto

/**
 * A month focus item as a dashboard row: id, kind and module, an info material's category, a
 * discover item's likes and views (the row's click needs them), title, picture with the kind's
 * icon as fallback, new mark and status.
 */
class MonthFocusWidgetDtoToComponentDataMapper : Mapper<MonthFocusWidgetDto, ComponentData> {
    /**
     * The provider is taken from the app assembly when the mapper is constructed, so a mapper can
     * only be built once the application is set up.
     */
    private val contentIconProvider = BaseApp.application.assembly.getInstance(ContentIconProvider::class.java)

    override fun map(from: MonthFocusWidgetDto): ComponentData =
        ComponentData {
            +IdComponent(from.entityId)
            +TypeStringComponent(from.entityType)
            +from.moduleId?.let { ModuleComponent(it) }
            from.categoryId.ifNotEmpty { ParentIdComponent(it) }
            if (from.entityType == "discover") {
                +LikeComponent(from.liked, from.likes)
                +ViewsComponent(from.viewed, from.views)
            }
            from.name.ifNotEmpty { TitleComponent(it) }
            // Listed kinds map to their plural icon names, e.g. "test" gives "tests". Any other
            // kind, such as "discover", is passed on unchanged.
            val iconName = when (from.entityType) {
                "test" -> "tests"
                "interview" -> "interviews"
                "learning_program" -> "learning_programs"
                "info" -> "info_material"
                else -> from.entityType
            }
            +ImageErrorComponent(contentIconProvider.getIconSecondary(iconName))
            +ImageComponent(from.image ?: Image())
            // NEW always comes first, followed by at most one progress status, e.g. isNew true and
            // status "completed" give [NEW, SUCCESS].
            val statuses = mutableListOf<StatusMaterial>()
            if (from.isNew.toBoolean()) statuses.add(StatusMaterial.NEW)
            // Both "in_progress" and "progress" give IN_PROGRESS. An unlisted status adds nothing.
            when (from.status) {
                "appointed" -> statuses.add(StatusMaterial.ASSIGNED)
                "completed" -> statuses.add(StatusMaterial.SUCCESS)
                "in_progress", "progress" -> statuses.add(StatusMaterial.IN_PROGRESS)
                "fail" -> statuses.add(StatusMaterial.FAILURE)
                "checking" -> statuses.add(StatusMaterial.ON_CHECKING)
            }
            // A row with neither a new mark nor a known status gets no status component at all,
            // rather than an empty one.
            if (statuses.isNotEmpty()) +StatusComponent(statuses)
        }
}
