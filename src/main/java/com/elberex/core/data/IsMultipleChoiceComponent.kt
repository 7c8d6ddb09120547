/*
 * Flag object with no state; presence on an item is all it says.
 */
package com.elberex.core.data

object IsMultipleChoiceComponent : Component
