/*
 * Stateless flag: an item carries IsExpandedComponent or not; there is no value.
 */
package com.elberex.core.data

object IsExpandedComponent : Component
