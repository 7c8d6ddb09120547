/*
 * Turns a FavoriteWidgetDto into a ComponentData for a favorites widget entry, picking the icon,
 * description and image from the entity type string. map first resolves the fallback icon with
 * getIcon. It then adds the id and flags, a status list, deadline components, an InfoComponent
 * whose text comes from getDescription, module and type components, image components, and finally
 * the two favorite markers. The providers are fetched from the application assembly once, when the
 * mapper is constructed.
 */
package com.elberex.core.screens.profile

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.ImageErrorComponent
import com.elberex.core.data.ImageStyleComponent
import com.elberex.core.data.ImageWideErrorResourceComponent
import com.elberex.core.data.InfoComponent
import com.elberex.core.data.IsCheckedComponent
import com.elberex.core.data.IsFavoriteComponent
import com.elberex.core.data.IsNecessarilyComponent
import com.elberex.core.data.IsTrajectoryComponent
import com.elberex.core.data.ModuleComponent
import com.elberex.core.data.ParentIdComponent
import com.elberex.core.data.ShowFavoriteComponent
import com.elberex.core.data.StatusComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.providers.ContentIconProvider
import com.elberex.core.providers.DeadlineProvider
import com.elberex.core.providers.ListLPColorSelector
import com.elberex.core.providers.StringProvider
import com.elberex.core.providers.UserIconProvider
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.repository.Mapper
import com.elberex.core.toBoolean
import com.elberex.core.view.results_widget.FavoriteWidgetDto

/**
 * Unlike the deadline mapper, it adds the id, module and type components without any emptiness
 * check. Construction reads BaseApp.application.
 */
class FavoriteWidgetDtoToComponentDataMapper : Mapper<FavoriteWidgetDto, ComponentData> {
    private val moduleDescriptionProvider = BaseApp.application.assembly.getInstance(ModuleDescriptionProvider::class.java)
    private val stringProvider = BaseApp.application.assembly.getInstance(StringProvider::class.java)
    private val contentIconProvider = BaseApp.application.assembly.getInstance(ContentIconProvider::class.java)
    private val userIconProvider = BaseApp.application.assembly.getInstance(UserIconProvider::class.java)
    private val deadlineProvider = BaseApp.application.assembly.getInstance(DeadlineProvider::class.java)
    private val statusColorSelector = ListLPColorSelector()

    override fun map(from: FavoriteWidgetDto): ComponentData {
        return ComponentData {
            // Computed before anything else because every image branch below uses it as the error
            // or fallback image.
            val icon = getIcon(from)

            +IdComponent(from.entityId)
            // Name and category id go through ifNotEmpty, while the id is added as it is.
            from.name.ifNotEmpty(::DescriptionComponent)
            from.categoryId.ifNotEmpty(::ParentIdComponent)
            if (from.isRequired.toBoolean()) +IsNecessarilyComponent
            // NEW is placed ahead of any progress status, so isNew true with "fail" gives [NEW,
            // FAILURE].
            val statusList = mutableListOf<StatusMaterial>().apply {
                if (from.isNew.toBoolean()) add(StatusMaterial.NEW)
            }
            when {
                from.isChecked.toBoolean() -> +IsCheckedComponent
            }

            if (from.entityType == "learning_track") +IsTrajectoryComponent

            if (from.progressStatus != null) {
                // Unknown status strings add nothing. If the list stays empty, the next check adds
                // no StatusComponent.
                when (from.progressStatus) {
                    "in_progress", "progress" -> statusList.add(StatusMaterial.IN_PROGRESS)
                    "completed" -> statusList.add(StatusMaterial.SUCCESS)
                    "checking" -> statusList.add(StatusMaterial.ON_CHECKING)
                    "appointed" -> statusList.add(StatusMaterial.ASSIGNED)
                    "fail" -> statusList.add(StatusMaterial.FAILURE)
                }
            }

            if (statusList.isNotEmpty()) +StatusComponent(statusList)

            // Both deadline components need a positive deadline, and a null deadline counts as 0,
            // which suppresses them. A null notice time or end time becomes 0.
            if ((from.deadlineForPassingAt ?: 0) > 0) {
                +deadlineProvider.getComponent(
                    from.deadlineForPassingAt ?: 0,
                    from.deadlineForPassingNoticeForTime ?: 0,
                    from.endTime ?: 0,
                    type = "badge"
                )

                +deadlineProvider.getComponent(
                    from.deadlineForPassingAt ?: 0,
                    from.deadlineForPassingNoticeForTime ?: 0,
                    from.endTime ?: 0,
                    colorSelector = statusColorSelector
                )
            }

            +InfoComponent(
                description = when {
                    else -> getDescription(from)
                }
            )

            +ModuleComponent(from.moduleId, from.moduleName.orEmpty())
            +TypeStringComponent(from.entityType)

            // Prefers the wide image when it has any size, otherwise falls back to the regular one
            fun setImage() {
                +ImageWideErrorResourceComponent(
                    (from.imageWide?.takeIf { image -> image.hasAnySize() } ?: from.image)
                    , icon
                )
            }

            // "team" gets image style 1, the icon as its error image, and an ImageComponent only
            // when image is non-null. The listed content types prefer a wide image that has any
            // size and otherwise use image. Every other type, including "event", "test" and
            // "task", uses imageWide directly.
            when (from.entityType) {
                "team" -> {
                    +ImageStyleComponent(1)
                    +ImageErrorComponent(icon)
                    from.image?.let { +ImageComponent(it) }
                }
                "learning_program", "learning_track", "info", "discover",
                "shop_product", "info_category", "competency_test" -> setImage()
                else -> +ImageWideErrorResourceComponent(from.imageWide, icon)
            }

            +IsFavoriteComponent
            +ShowFavoriteComponent
        }
    }

    /**
     * Maps the entity type to an icon key for contentIconProvider.getIconWide. For example, "test"
     * and "competency_test" both resolve to the "tests" key. "team" returns early with the user
     * circle stub and skips that lookup. An unknown type passes an empty key.
     */
    private fun getIcon(favoriteEntity: FavoriteWidgetDto): Int { return when (favoriteEntity.entityType) {
        "learning_program" -> "learning_programs"
        "learning_track" -> "trajectory"
        "info" -> "info_material"
        "info_category" -> "info"
        "test", "competency_test" -> "tests"
        "interview" -> "interviews"
        "task" -> "task"
        "discover" -> "discover"
        "event" -> "events"
        "team" -> return userIconProvider.getUserCircleStub()
        "shop_product" -> "gift"
        else -> ""
    }.let(contentIconProvider::getIconWide) }

    /**
     * Builds the info text for each entity type, mostly as the title of a module description
     * looked up by the entry's module id or by a fixed module key. Any null result, or an unlisted
     * type, becomes an empty string. An "event" shows its start date and hour only when startDate
     * is above 0, so a startDate of 0 falls back to the "events" module title. A "shop_product"
     * shows its price as points, with a null price treated as 0.
     */
    private fun getDescription(favoriteEntity: FavoriteWidgetDto) = when (favoriteEntity.entityType) {
        "learning_program", "learning_track" -> moduleDescriptionProvider.getModuleDescription(
            favoriteEntity.moduleId
        )?.title
        "event" -> favoriteEntity.startDate?.takeIf { date -> date > 0 }?.let { stringProvider.getDateAndHourString(favoriteEntity.startDate) } ?: moduleDescriptionProvider.getModuleDescription(
            "events"
        )?.title
        "info", "info_category" -> moduleDescriptionProvider.getModuleDescription("infos")?.title
        "test", "interview", "competency_test" -> moduleDescriptionProvider.getModuleDescription("evaluations")?.title
        "task" -> moduleDescriptionProvider.getModuleDescription("tasks")?.title
        "team" -> moduleDescriptionProvider.getModuleDescription("team")?.title
        "discover" -> moduleDescriptionProvider.getModuleDescription("discovers")?.title
        "shop_product" -> stringProvider.getPointNumberText(favoriteEntity.price?.toInt() ?: 0)
        else -> null
    }.orEmpty()
}
