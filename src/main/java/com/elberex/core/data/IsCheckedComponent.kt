/*
 * Stateless flag: an item carries IsCheckedComponent or lacks it, with no value.
 */
package com.elberex.core.data

object IsCheckedComponent : Component
