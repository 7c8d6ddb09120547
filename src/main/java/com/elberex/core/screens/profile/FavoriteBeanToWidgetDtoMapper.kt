package com.elberex.core.screens.profile

import com.elberex.core.services.favorites.database.FavoriteBean
import com.elberex.core.services.repository.Mapper
import com.elberex.core.view.results_widget.FavoriteWidgetDto

/**
 * A stored favorite in the shape of the favorites widget's items, so the offline dashboard shows
 * it as the server's widget would.
 */
class FavoriteBeanToWidgetDtoMapper : Mapper<FavoriteBean, FavoriteWidgetDto> {
    override fun map(from: FavoriteBean): FavoriteWidgetDto =
        FavoriteWidgetDto(
            entityId = from.entityId,
            entityType = from.entityType,
            name = from.name,
            categoryId = from.categoryId,
            moduleId = from.moduleId,
            moduleName = from.moduleName,
            image = from.image,
            imageWide = from.image,
            deadlineForPassingAt = from.deadlineForPassingAt,
            deadlineForPassingNoticeForTime = from.deadlineForPassingNoticeForTime,
            endTime = from.endTime,
            startDate = from.startDate,
            price = from.price.toFloat()
        )
}
