/*
 * The id and name of an event type, as the screens use them.
 */
package com.elberex.events.data.repository

data class EventTypeModel(val id: Int, val name: String)
