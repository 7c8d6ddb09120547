/*
 * A data-less marker component whose presence alone says something.
 */
package com.elberex.core.data

object HasStatusChangedComponent : Component
