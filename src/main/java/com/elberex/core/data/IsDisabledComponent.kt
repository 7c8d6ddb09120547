/*
 * Flag object without fields; an item holding it counts as marked.
 */
package com.elberex.core.data

object IsDisabledComponent : Component
