/*
 * Converts a discover DTO into ComponentData by adding one component per field. Nullable fields
 * are skipped when null, and flag fields add a marker component only when they convert to true.
 * Every result carries id, parent category id, timestamp, likes, views and order. Positive
 * durations are formatted into text by a string provider taken lazily from the application
 * assembly.
 */
package com.elberex.discover.screens.pager

import com.elberex.core.app.BaseApp
import com.elberex.core.data.CommentsCountComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.IsCommentedComponent
import com.elberex.core.data.IsFavoriteComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.LikeComponent
import com.elberex.core.data.OrderComponent
import com.elberex.core.data.ParentIdComponent
import com.elberex.core.data.TagsComponent
import com.elberex.core.data.TimeComponent
import com.elberex.core.data.TimestampComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.ViewsComponent
import com.elberex.core.services.repository.Mapper
import com.elberex.core.toBoolean
import com.elberex.discover.DiscoverStringProvider
import com.elberex.discover.data.dto.get.DiscoverDTO

/**
 * Маппер для перевода объектов дискавери из сетевых моделей в ComponentData.
 */
class DiscoverDtoMapper : Mapper<DiscoverDTO, ComponentData> {
    override fun map(from: DiscoverDTO) = ComponentData {
        +IdComponent(from.id)
        from.name?.let { +TitleComponent(it) }
        from.image?.let { +ImageComponent(it) }
        from.duration?.let {
            // Zero or negative durations add no time component. A duration of 90 is passed as-is
            // to getDurationString.
            if (it > 0) {
                +TimeComponent(
                    stringProvider.getDurationString(it)
                )
            }
        }
        +ParentIdComponent(from.categoryId)
        +TimestampComponent(from.updatedAt)
        +LikeComponent(from.isLiked, from.likes)
        +ViewsComponent(from.isViewed, from.views)
        // Comment counts are added only when commenting is allowed, split into old and new: 10
        // total with 3 new gives (7, 3).
        if (from.allowCommenting.toBoolean()) {
            +CommentsCountComponent(
                from.countComments - from.countNewComments,
                from.countNewComments
            )
        }
        from.description?.let { +DescriptionComponent(it) }
        // A false flag adds nothing rather than a false component, so consumers test whether the
        // marker is present.
        if (from.isCommented.toBoolean()) {
            +IsCommentedComponent
        }
        if (from.isFavorite.toBoolean()) {
            +IsFavoriteComponent
        }
        if (from.isNew.toBoolean()) {
            +IsNewComponent
        }
        from.tags?.let { +TagsComponent(it) }
        +OrderComponent(from.order)
    }

    /**
     * Resolved on first use, which happens only when a DTO has a positive duration.
     */
    private val stringProvider by lazy {
        BaseApp.getApplication().assembly.getInstance(
            DiscoverStringProvider::class.java
        )
    }
}
