/*
 * Flag object without fields; presence on an item is its entire meaning.
 */
package com.elberex.core.data

object IsPreviousStatusNeedUpdate : Component
