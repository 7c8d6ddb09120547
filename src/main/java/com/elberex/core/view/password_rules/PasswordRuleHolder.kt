/*
 * Binds one password rule row, writing the rule text and choosing the text color, indicator icon
 * and tint from the rule's status.
 */
package com.elberex.core.view.password_rules

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.elberex.core.R_2
import com.elberex.core.utils.TintUtils
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

class PasswordRuleHolder<P : Presenter<*, *, *, *>>(
        view: View,
        presenter: P
) : ScreenViewHolder<PasswordRuleItem, P>(view, presenter) {

    /**
     * Views are looked up once per holder on first bind and reused each time the row is recycled.
     */
    private val ruleText: TextView by lazy { itemView.findViewById(R_2.id.rule_text) }
    private val statusIndicator: ImageView by lazy { itemView.findViewById(R_2.id.status_indicator) }

    /**
     * Every status sets both the text color and the indicator, so a recycled row keeps nothing
     * from its previous rule.
     */
    override fun refreshState(actualData: PasswordRuleItem) {
        ruleText.text = actualData.text
        when(actualData.status){
            // Neutral rules show a dot tinted with the description color beside section-colored
            // text.
            RuleStatus.NONE -> {
                ruleText.setTextColor(ContextCompat.getColor(itemView.context, R_2.color.section_text))
                statusIndicator.setImageDrawable(
                        TintUtils.setDrawableTint(
                                itemView.context,
                                R_2.drawable.ic_small_centered_dot,
                                R_2.color.description_text
                        )
                )
            }
            // Failed rules color both the text and the dot with the wrong color.
            RuleStatus.INVALID -> {
                ruleText.setTextColor(ContextCompat.getColor(itemView.context, R_2.color.wrong))
                statusIndicator.setImageDrawable(
                        TintUtils.setDrawableTint(
                                itemView.context,
                                R_2.drawable.ic_small_centered_dot,
                                R_2.color.wrong
                        )
                )
            }
            // Only passed rules swap the dot for a check icon tinted with the correct color.
            RuleStatus.VALID -> {
                ruleText.setTextColor(ContextCompat.getColor(itemView.context, R_2.color.headline_text))
                statusIndicator.setImageDrawable(
                        TintUtils.setDrawableTint(
                                itemView.context,
                                R_2.drawable.ic_check,
                                R_2.color.correct
                        )
                )
            }
        }
    }

}
