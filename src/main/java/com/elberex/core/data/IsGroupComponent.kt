/*
 * Stateless flag: an item carries IsGroupComponent or lacks it.
 */
package com.elberex.core.data

object IsGroupComponent : Component
