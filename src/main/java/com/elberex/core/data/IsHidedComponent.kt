/*
 * Flag object with no state; an item holding it counts as marked.
 */
package com.elberex.core.data

object IsHidedComponent : Component
