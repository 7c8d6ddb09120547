/*
 * Shows one line that joins a reward's category and its point total, both read from optional
 * components of a ComponentData.
 */
package com.elberex.core.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.elberex.core.quantityString
import com.elberex.core.R_2
import com.elberex.core.data.CategoryComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.PointsComponent

class RewardsCategoryView : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * This class inflates nothing itself, so reward_category must be a child added to it from
     * outside, for example from XML.
     */
    private val rewardCategory by lazy { findViewById<TextView>(R_2.id.reward_category) }

    fun setData(data: ComponentData) {
        // A missing component falls back to an empty category or to zero points. With both
        // missing, the text begins with a bare comma, followed by the zero form of the plural.
        val category = (data.data[CategoryComponent::class.java] as? CategoryComponent)?.category ?: ""
        val points = (data.data[PointsComponent::class.java] as? PointsComponent)?.points ?: 0

        // points is passed both as the plural quantity and as the format argument. For category
        // "Gold" and 5 points, the text is "Gold, " followed by the plural form for 5, filled with
        // 5.
        rewardCategory.text = "${category}, ${context.quantityString(R_2.plurals.common_point_number_text, points, points)}"
    }
}
