/*
 * Converts discover materials and categories between the server's form and the stored beans, in
 * both directions. Flags the server sends as 1 or 0 become booleans on the bean and turn back into
 * ints, except isCommented, which stays an int both ways.
 */
package com.elberex.discover.data

import com.elberex.core.toBoolean
import com.elberex.core.toInt
import com.elberex.discover.data.beans.DiscoverBean
import com.elberex.discover.data.beans.DiscoverCategoryBean
import com.elberex.discover.data.dto.get.DiscoverCategoryDTO
import com.elberex.discover.data.dto.get.DiscoverDTO

/** The stored form of a material the server sent. */
fun DiscoverDTO.toBean(): DiscoverBean = DiscoverBean().also {
    it.id = id
    it.categoryId = categoryId
    it.name = name
    it.description = description
    it.image = image
    it.video = video
    // The stored duration is a plain int, so a missing duration is saved as 0.
    it.duration = duration ?: 0
    it.tags = tags
    it.likes = likes
    it.isLiked = isLiked.toBoolean()
    it.views = views
    it.isViewed = isViewed.toBoolean()
    it.isNew = isNew.toBoolean()
    it.isFavorite = isFavorite.toBoolean()
    // The bean keeps allowCommenting as a nullable Boolean; mapping back to the server form treats
    // null as false, which becomes 0.
    it.allowCommenting = allowCommenting.toBoolean()
    // isCommented keeps the server's int, so any value, not just 0 or 1, survives a round trip.
    it.setCommented(isCommented)
    it.countComments = countComments
    it.countNewComments = countNewComments
    it.order = order
    it.updatedAt = updatedAt
}

/** A stored material in the server's form, to be shown offline like a fresh one. */
fun DiscoverBean.toDto(): DiscoverDTO = DiscoverDTO(
    id = id,
    categoryId = categoryId,
    name = name,
    description = description,
    image = image,
    video = video,
    duration = duration,
    tags = tags,
    likes = likes,
    isLiked = isLiked.toInt(),
    views = views,
    isViewed = isViewed.toInt(),
    isNew = isNew.toInt(),
    isFavorite = isFavorite.toInt(),
    allowCommenting = (allowCommenting == true).toInt(),
    isCommented = isCommented(),
    countComments = countComments,
    countNewComments = countNewComments,
    order = order,
    updatedAt = updatedAt
)

fun DiscoverCategoryDTO.toBean(): DiscoverCategoryBean = DiscoverCategoryBean(id, name, order)

fun DiscoverCategoryBean.toDto(): DiscoverCategoryDTO = DiscoverCategoryDTO(id, name, order)
