/*
 * Stateless flag object; separate from IsDisabledComponent, so both can be checked independently.
 */
package com.elberex.core.data

object IsEnabledComponent : Component
