/*
 * Flag singleton with no state; attaching it marks the item, nothing more.
 */
package com.elberex.core.data

object IsErrorComponent : Component
