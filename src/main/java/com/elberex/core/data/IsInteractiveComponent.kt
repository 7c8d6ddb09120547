/*
 * Flag object without fields: an item carries IsInteractiveComponent or does not.
 */
package com.elberex.core.data

object IsInteractiveComponent : Component
