/*
 * A data-less marker component; only whether an item carries it counts.
 */
package com.elberex.core.data

class ClickableComponent() : Component
