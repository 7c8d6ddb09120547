/*
 * Flag singleton with no fields; presence on an item is its entire meaning.
 */
package com.elberex.core.data

object IsHeaderComponent : Component
