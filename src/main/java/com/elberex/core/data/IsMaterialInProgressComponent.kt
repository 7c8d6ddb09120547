/*
 * Stateless flag object; an item is marked by simply carrying it.
 */
package com.elberex.core.data

object IsMaterialInProgressComponent : Component
