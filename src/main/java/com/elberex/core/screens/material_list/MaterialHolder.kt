/*
 * Binds one material list item to a row, choosing its icon, text colors, progress text, date, new
 * marker and dimming from the bean's availability, checking flag, status and type. refreshState
 * stores the bean in material, which the row's click listener later hands back to the presenter,
 * and asks the presenter whether the row is selected. Text colors come from the state checks
 * first, then the type block sets the icon and attempts text, and the name, image, marker and date
 * come last. All dimming goes through setMask, which only has an effect when isForMyTeam is true.
 */
package com.elberex.core.screens.material_list

import android.view.View
import android.widget.TextView
import android.text.style.ForegroundColorSpan

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.core.color
import com.elberex.core.R_2
import com.elberex.core.app.BaseApp
import com.elberex.core.data.MaterialListBean
import com.elberex.core.data.MaterialStatus
import com.elberex.core.data.ResultType
import com.elberex.core.providers.ContentIconProvider
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.view.adapters.expandable.ExpandableViewHolder

import io.noties.markwon.SpannableBuilder

import java.util.Locale

/**
 * showScores adds the score to test rows, and isForMyTeam lets setMask dim rows.
 */
class MaterialHolder<PRESENTER : MaterialCommonListPresenter<*, *, *, *>>
    (itemView: View, presenter: PRESENTER, private val showScores: Boolean, private val isForMyTeam: Boolean)
    : ExpandableViewHolder<PRESENTER>(itemView, presenter) {

    private val icon: ElberexImageComponentView = itemView.findViewById(R_2.id.icon)
    private val title: TextView = itemView.findViewById(R_2.id.title)
    private val date: TextView = itemView.findViewById(R_2.id.date)
    private val newImage: AppCompatImageView = itemView.findViewById(R_2.id.is_new)
    private val attempts: TextView = itemView.findViewById(R_2.id.attempts)
    /**
     * Assigned on every refreshState; the click listener reads it, so a click before the first
     * bind would hit an uninitialized property.
     */
    private lateinit var material: MaterialListBean
    private val contentIconProvider: ContentIconProvider = BaseApp.getApplication().assembly.getInstance(ContentIconProvider::class.java)
    private val formatter: ElberexTimeHandler = BaseApp.getApplication().assembly.getInstance(ElberexTimeHandler::class.java)

    init {
        itemView.setOnClickListener { presenter.onMaterialClick(material) }
    }

    // Dims the item when the list is shown for the user's team
    private fun setMask(){
        if (isForMyTeam) itemView.alpha = 0.4f
    }

    /**
     * actualData must be a MaterialListBean, because the cast throws for any other type.
     */
    override fun refreshState(actualData: Any) {
        material = actualData as MaterialListBean
        itemView.isSelected = presenter.isMaterialSelected(material)
        // Restores full opacity first, since setMask only ever lowers alpha and a dim from an
        // earlier bind would otherwise remain.
        itemView.alpha = 1.0f

        // Unavailable takes priority over checking, and checking takes priority over status, so
        // only one branch sets the colors.
        if (!material.isAvailable) {
            // For Test, Survey, Events and LearningItems the type block below sets the placeholder
            // again and replaces this one.
            icon.placeholder = ContextCompat.getDrawable(itemView.context, R_2.drawable.ic_stub_lock_material_component)
            attempts.setTextColor(ContextCompat.getColor(itemView.context, R_2.color.description_text))
            title.setTextColor(ContextCompat.getColor(itemView.context, R_2.color.description_text))
        } else if (material.isChecking) {
            icon.placeholder = ContextCompat.getDrawable(itemView.context, R_2.drawable.ic_stub_checking_material_component)
            attempts.setTextColor(ContextCompat.getColor(itemView.context, R_2.color.description_text))
            title.setTextColor(ContextCompat.getColor(itemView.context, R_2.color.headline_text))
            setMask()
        } else {
            val textColor = when (material.status) {
                MaterialStatus.NOT_PASSED_YET -> {
                    // A learning item that is not passed yet is not dimmed, but any other type is.
                    if (material.type != ResultType.LearningItems) {
                        setMask()
                    }
                    R_2.color.section_text
                }

                MaterialStatus.FAILED -> R_2.color.wrong
                MaterialStatus.PASSED -> R_2.color.correct
            }
            title.setTextColor(ContextCompat.getColor(itemView.context, R_2.color.headline_text))
            attempts.setTextColor(ContextCompat.getColor(itemView.context, textColor))
        }

        when (material.type) {
            ResultType.Test -> {
                icon.placeholder = ContextCompat.getDrawable(itemView.context, contentIconProvider.getIconSecondary("tests"))
                // While checking, this fixed text replaces the score and attempt counts.
                if (material.isChecking) {
                    attempts.setText(R_2.string.common_test_results_under_check_text)
                } else if (showScores) {
                    // With userScore 7, maxScores 10, currentTurn 1 and turns 3, this gives "7/10
                    // " followed by the points plural chosen by 10 and then the attempt text
                    // chosen by 3 and filled with 1 and 3.
                    attempts.text = String.format(
                            Locale.getDefault(),
                            "%d/%d %s, %s",
                            material.userScore,
                            material.maxScores,
                            itemView.context.resources.getQuantityText(R_2.plurals.common_point_number_without_fraction_text, material.maxScores),
                            itemView.context.resources.getQuantityString(R_2.plurals.common_attempt_number_fraction_text, material.turns, material.currentTurn, material.turns))
                } else {
                    // Without scores, only the attempt plural is shown, chosen by turns and filled
                    // with currentTurn and turns.
                    attempts.text = String.format("%s", itemView.context.resources.getQuantityString(R_2.plurals.common_attempt_number_fraction_text, material.turns, material.currentTurn, material.turns))
                }
            }
            ResultType.Survey -> {
                // For surveys, turns holds the question count and picks the plural form.
                attempts.text = itemView.context.resources.getQuantityString(R_2.plurals.common_details_question_count, material.turns, material.turns)
                icon.placeholder = ContextCompat.getDrawable(itemView.context, contentIconProvider.getIconSecondary("interviews"))
                // Every survey that is not passed is dimmed, whatever the state branch above did.
                if (material.status != MaterialStatus.PASSED){
                    setMask()
                }
            }
            ResultType.Events -> {
                icon.placeholder = ContextCompat.getDrawable(itemView.context, contentIconProvider.getIconSecondary("events"))
                // For events, currentTurn is a code from 0 to 6 that selects a status string, and
                // any other value clears the text.
                attempts.text = when (material.currentTurn) {
                    0 -> itemView.context.getString(R_2.string.myteam_events_no_application_text)
                    1 -> itemView.context.getString(R_2.string.myteam_events_under_consideration_text)
                    2 -> itemView.context.getString(R_2.string.myteam_events_approved_text)
                    3 -> itemView.context.getString(R_2.string.myteam_events_waiting_for_attendance_confirmation_text)
                    4 -> itemView.context.getString(R_2.string.myteam_events_participated_text)
                    5 -> itemView.context.getString(R_2.string.myteam_events_declined_text)
                    6 -> itemView.context.getString(R_2.string.myteam_events_missed_text)
                    else -> ""
                }
            }
            ResultType.LearningItems -> {
                icon.placeholder = ContextCompat.getDrawable(itemView.context, R_2.drawable.ic_stub_material_component)
                // With no deadline text, the row shows only the progress, so currentTurn 40 gives
                // "40%" in the section color.
                if (material.deadlineTitleInfo?.first.isNullOrEmpty()){
                    attempts.text = SpannableBuilder().append("${material.currentTurn}%", ForegroundColorSpan(itemView.context.color(R_2.color.section_text))).spannableStringBuilder()
                } else {
                    val builder = SpannableBuilder()
                            .append("${material.currentTurn}%, ",
                                    ForegroundColorSpan(itemView.context.color(R_2.color.section_text)))
                    // The progress and a comma come first, then the deadline text in lower case,
                    // colored with the resource held in second.
                    attempts.text = material.deadlineTitleInfo?.let {
                        builder.append(material.deadlineTitleInfo?.first.toString().lowercase(Locale.ROOT),
                                ForegroundColorSpan(itemView.context.color(it.second)))
                    }?.spannableStringBuilder()
                }
            }
            else -> {}
        }

        title.text = String.format("%s", material.name)
        // The marker shows when the material is new or has new results.
        newImage.visibility = if (material.isNew || material.hasNewResults) View.VISIBLE else View.GONE
        icon.setImage(material.image)

        // The date is hidden for items under check and for a startDate of zero or less.
        if (material.startDate > 0 && !material.isChecking) {
            date.text = formatter.getFormattedDate(material.startDate)
            date.visibility = View.VISIBLE
        } else {
            date.visibility = View.GONE
        }
    }
}
