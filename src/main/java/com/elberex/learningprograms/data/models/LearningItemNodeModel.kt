/*
 * Holds one node of a learning program, either a learning item with optional deadline or an event,
 * plus lock and last flags.
 */
package com.elberex.learningprograms.data.models

import com.elberex.core.data.beans.EntityKey

data class LearningItemNodeModel(
	val id: Int,
	val entityId: EntityKey,
	val item: Item,
	val isLocked: Boolean,
	val isLast: Boolean
) {

	/**
	 * Sealed, so an exhaustive `when` must handle both Learning and Event.
	 */
	sealed class Item {
		data class Learning(
			val item: LearningItemModel,
			val deadline: LearningItemModel.Deadline?
		) : Item()

		data class Event(
			val item: EventItemModel
		) : Item()
	}
}
