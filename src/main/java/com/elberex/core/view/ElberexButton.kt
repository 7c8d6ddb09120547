package com.elberex.core.view

import android.content.Context
import android.util.AttributeSet

/**
 * The plain filled button of the older screens: an [ElberexButtonView] in its filled style.
 */
class ElberexButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.buttonStyle
) : ElberexButtonView(context, attrs, defStyleAttr)
