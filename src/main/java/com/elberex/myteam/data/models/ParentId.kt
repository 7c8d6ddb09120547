/*
 * Tags an Int id as belonging to a manager or a group.
 */
package com.elberex.myteam.data.models

sealed class ParentId {
    data class Manager(val id: Int): ParentId()
    data class Group(val id: Int): ParentId()
}
