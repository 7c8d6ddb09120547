/*
 * Stateless flag; holding it marks an item, with no value attached.
 */
package com.elberex.core.data

object IsLastComponent : Component
