/*
 * Stateless flag object; its presence on an item is all it carries.
 */
package com.elberex.core.data

object ParentInListComponent : Component
