/*
 * A StatusMaterial with its text and an optional drawable icon; a null icon means none was given.
 */
package com.elberex.core.data

import androidx.annotation.DrawableRes
import com.elberex.commonresources.data.StatusMaterial

class StatusBadgeWithTextComponent(val status: StatusMaterial, val text: String, @DrawableRes val icon: Int? = null) : Component
