/*
 * Builds a bottom sheet dialog that reports the state of a learning node. The sealed Status type
 * chooses the icon, title, description and confirm-button text, and decides whether the button and
 * date block are shown. create inflates the layout and fills each view through the get* helpers.
 * It builds the sheet and only then assigns the local dismissListener, which the click handlers
 * read when tapped. For a Completed status the button shows loading while the status's own suspend
 * nextNode runs in the status's scope; the button's text and click handler are set only after that
 * call returns.
 */
package com.elberex.learningprograms.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elberex.common_utils.notification.Dialog
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.dialogs.BaseBottomSheetDialog
import com.elberex.core.gone
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.view.ElberexCircleProgressButtonView
import com.elberex.core.visible
import com.elberex.learning_programs.R_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs

class NodeCompleteDialog(
        val status: Status,
        private val onConfirmClick: (() -> Unit)? = null
) : Dialog() {

    override fun create(context: Context): android.app.Dialog {
        val view = LayoutInflater.from(context).inflate(R_2.layout.dialog_trajectory_complete_verify, null)

        val icon: ImageView = view.findViewById(R_2.id.icon)
        val title: TextView = view.findViewById(R_2.id.title)
        val description: TextView = view.findViewById(R_2.id.description)
        val dateContainer: View = view.findViewById(R_2.id.date_container)
        val date: TextView = view.findViewById(R_2.id.date)
        val time: TextView = view.findViewById(R_2.id.time)
        val btnConfirm: ElberexCircleProgressButtonView = view.findViewById(R_2.id.btn_confirm)

        // Declared before the dialog exists so both click lambdas can capture it; it is assigned
        // after build, and the lambdas read it only at click time.
        var dismissListener: (() -> Unit)? = null

        icon.setImageResource(getIcon(status))

        // Locked hides the confirm button, which matches getBtnConfirmText returning an empty
        // string for Locked.
        if (status is Status.Locked) {
            btnConfirm.gone()
        } else {
            btnConfirm.visible()
            if (status is Status.Completed) {
                // Runs in the scope supplied with the status, not one owned by this dialog; until
                // nextNode returns, this code sets no text and no click listener on the button.
                status.scope.launch {
                    btnConfirm.showLoading()
                    status.nextNode()
                    btnConfirm.text = getBtnConfirmText(context, status)
                    btnConfirm.showButton()
                    btnConfirm.setOnClickListener {
                        onConfirmClick?.invoke()
                        dismissListener?.invoke()
                    }
                }
            } else {
                // Locked is handled above and Completed in the other branch, so this path serves
                // only ModuleCompleted and Error.
                btnConfirm.text = getBtnConfirmText(context, status)
                btnConfirm.showButton()
                btnConfirm.setOnClickListener {
                    onConfirmClick?.invoke()
                    dismissListener?.invoke()
                }
            }
        }

        title.text = getTitle(context, status)
        description.text = getDescription(context, status)
        // getDescription returns "" for ModuleCompleted with FAILURE, and this hides the view in
        // that case.
        if (description.text.isEmpty()) {
            description.visibility = View.GONE
        }

        // The absolute date and time appear only for a Completed date more than a week from now in
        // either direction. For example, a timestamp three days ahead counts as relative, so this
        // block is hidden and the description shows the remaining time instead.
        if (status is Status.Completed && status.date != null && !status.date.isRelative()) {
            dateContainer.visible()
            date.text = status.date.timeHandler.getDate(context, status.date.timestamp)
            time.text = status.date.timeHandler.getTimeAndWeekDay(status.date.timestamp)
        } else {
            dateContainer.gone()
        }

        // The sheet must exist before dismissListener can call its dismiss, so that assignment
        // follows the build.
        val dialog = BaseBottomSheetDialog.Builder(context)
                .view(view)
                .build()
        dismissListener = {
            dialog.dismiss()
        }

        return dialog
    }

    private fun getTitle(context: Context, status: Status) =
            when (status) {
                is Status.Locked -> context.getString(R_2.string.common_trajectories_type_consecutive_hint_title_text)
                is Status.ModuleCompleted -> when (status.status) {
                    // FAILURE is the only StatusMaterial value with its own title; every other
                    // value gets the completed title.
                    StatusMaterial.FAILURE -> context.getString(R_2.string.common_trajectory_failed_text)
                    else -> context.getString(R_2.string.common_trajectories_status_training_completed_title_text)
                }
                is Status.Completed -> when (status.status) {
                    is Status.Completed.CompletionStatus.Success -> context.getString(R_2.string.common_trajectories_сompleting_the_lp_of_trajectories_title_text)
                    is Status.Completed.CompletionStatus.Failed -> context.getString(R_2.string.common_trajectories_passed_the_lp_of_trajectories_title_text)
                }
                is Status.Error -> context.getString(R_2.string.common_trajectories_status_material_not_available_title_text)
            }

    /**
     * For Completed, a non-null date takes precedence over the completion status: a date within a
     * week gives text formatted with the remaining time, and a later or earlier date gives a fixed
     * text. Only a null date branches on Success or Failed.
     */
    private fun getDescription(context: Context, status: Status): String =
            when (status) {
                is Status.Locked -> context.getString(R_2.string.common_trajectories_type_consecutive_hint_discr_text)
                is Status.ModuleCompleted -> when (status.status) {
                    StatusMaterial.FAILURE -> ""
                    else -> context.getString(R_2.string.common_trajectories_status_training_completed_discr_text)
                }
                is Status.Completed -> if (status.date != null) {
                    if (status.date.isRelative()) {
                        // timestamp is in seconds, as isRelative's multiplication by 1000 shows,
                        // and is passed to the time handler unchanged.
                        val time = status.date.timeHandler.getRelativeRemaningTime(status.date.timestamp)
                        context.getString(R_2.string.common_trajectories_сompleting_the_lp_of_trajectories_in_hour_text, time)
                    } else {
                        context.getString(R_2.string.common_trajectories_сompleting_the_lp_of_trajectories_by_date_text)
                    }
                } else {
                    when (status.status) {
                        is Status.Completed.CompletionStatus.Success -> context.getString(R_2.string.common_trajectories_сompleting_the_lp_of_trajectories_discr_text)
                        is Status.Completed.CompletionStatus.Failed -> if (status.status.retry) {
                            context.getString(R_2.string.common_trajectories_сompleting_the_lp_of_trajectories_discr_text)
                        } else {
                            context.getString(R_2.string.common_trajectories_lp_failed_repeat_text)
                        }
                    }
                }
                is Status.Error -> context.getString(R_2.string.common_trajectories_status_material_not_available_discr_text)
            }

    /**
     * Follows the same order as getDescription: any non-null date gives the finish label. Without
     * a date, Success and Failed-without-retry both get the next-program label, while
     * Failed-with-retry gets the start-training label. Error offers the support label.
     */
    fun getBtnConfirmText(context: Context, status: Status) =
            when (status) {
                is Status.Locked -> ""
                is Status.ModuleCompleted -> context.getString(R_2.string.common_finish_button)
                is Status.Completed -> if (status.date != null) {
                    context.getString(R_2.string.common_finish_button)
                } else {
                    when (status.status) {
                        is Status.Completed.CompletionStatus.Success -> context.getString(R_2.string.common_trajectories_lp_next_go_to_next_program_text)
                        is Status.Completed.CompletionStatus.Failed -> if (status.status.retry) {
                            context.getString(R_2.string.common_trajectories_move_start_training_button)
                        } else {
                            context.getString(R_2.string.common_trajectories_lp_next_go_to_next_program_text)
                        }
                    }
                }
                is Status.Error -> context.getString(R_2.string.common_support_button)
            }

    /**
     * Failed with retry gets the frown icon and Failed without retry gets the refresh icon;
     * ModuleCompleted uses the frown only for FAILURE.
     */
    private fun getIcon(status: Status) =
            when (status) {
                is Status.Locked -> R_2.drawable.ic_alert_secondary_40
                is Status.ModuleCompleted -> when (status.status) {
                    StatusMaterial.FAILURE -> R_2.drawable.ic_face_frown_secondary_40
                    else -> R_2.drawable.ic_checked_bg_secondary_40
                }
                is Status.Completed -> when (status.status) {
                    is Status.Completed.CompletionStatus.Success -> R_2.drawable.ic_hand_up_on_square_secondary_40
                    is Status.Completed.CompletionStatus.Failed -> if (status.status.retry) {
                        R_2.drawable.ic_face_frown_secondary_40
                    } else {
                        R_2.drawable.ic_refresh_secondary_40
                    }
                }
                is Status.Error -> R_2.drawable.ic_alert_triangle_secondary_40
            }

    /**
     * Selects every piece of dialog content; each when in the helpers covers all subtypes, so
     * adding a subtype requires a branch in each of them.
     */
    sealed class Status {
        class Locked : Status()
        /**
         * Besides the outcome and optional date, Completed carries the coroutine scope and suspend
         * action that create launches once per call.
         */
        class Completed(
                val status: CompletionStatus,
                val date: Date?,
                val scope: CoroutineScope,
                val nextNode: suspend () -> Unit
        ) : Status() {
            /**
             * timestamp is an Int in seconds. isRelative multiplies it by 1000L, which widens it
             * to Long before the comparison, so no Int overflow occurs. For example, 1,700,000,000
             * s becomes 1,700,000,000,000 ms. abs counts dates up to a week in the past as
             * relative too.
             */
            class Date(
                    val timeHandler: ElberexTimeHandler,
                    val timestamp: Int
            ) {
                // Relative when the timestamp (in seconds) lies within one week of now
                fun isRelative() = abs(timestamp * 1000L - System.currentTimeMillis()) < 604800000
            }

            sealed class CompletionStatus {
                class Failed(val retry: Boolean) : CompletionStatus()
                class Success : CompletionStatus()
            }
        }

        /**
         * Only the FAILURE value of the wrapped StatusMaterial changes the icon, title or
         * description.
         */
        class ModuleCompleted(val status: StatusMaterial) : Status()
        /**
         * A singleton because it carries no data; its button shows the support label.
         */
        object Error : Status()
    }
}
