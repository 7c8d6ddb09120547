/*
 * Flag singleton with no fields; attaching it marks an item, nothing more.
 */
package com.elberex.core.data

object IsNewComponent : Component
