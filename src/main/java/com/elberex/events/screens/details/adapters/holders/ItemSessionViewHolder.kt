/*
 * Binds one event session card: a title, a plural day count, a nested DayAdapter list of days, a
 * registration deadline banner, a submit button and a collapsible content section toggled by an
 * arrow. Deadlines are Unix seconds compared with System.currentTimeMillis() / 1000, and a
 * registrationEndDate of 0 means the session has no deadline. onBind recomputes all visibility
 * from the model and resets any running fade, because a recycled holder may still carry state from
 * another session. Arrow taps animate between the expanded and collapsed states.
 */
package com.elberex.events.screens.details.adapters.holders

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.app.BaseApp
import com.elberex.core.gone
import com.elberex.core.quantityString
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.view.ElberexButtonView
import com.elberex.core.visible
import com.elberex.events.R
import com.elberex.events.data.models.SessionUiModel
import com.elberex.events.data.repository.DayModel
import com.elberex.events.data.repository.EventModel
import com.elberex.events.screens.details.adapters.DayAdapter

/**
 * ViewHolder for an event session item with the list of its days.
 * If one of the session's days is already completed, no event participation is possible.
 * No participation is also possible if the session registration date is over.
 */
class ItemSessionViewHolder(
    view: View,
    private val addToCalendarListener: (sessionId: Int, dayId: Int) -> Unit,
    private val onLocationClickListener: (DayModel.Type, Int) -> Unit,
    private val submitListener: (itemHolder: ItemSessionViewHolder) -> Unit
) : RecyclerView.ViewHolder(view) {

    private val title: TextView = itemView.findViewById(R.id.title)
    private val dayCountText: TextView = itemView.findViewById(R.id.day_count)
    private val registrationContainer: View = itemView.findViewById(R.id.registration_over_container)
    private val registrationWarn: TextView = itemView.findViewById(R.id.registration_over_text)
    private val registrationIcon: ImageView = itemView.findViewById(R.id.registration_over_icon)
    private val content: View = itemView.findViewById(R.id.content)
    private val submitBtn: ElberexButtonView = itemView.findViewById(R.id.submit)
    private val list: RecyclerView = itemView.findViewById(R.id.list)
    private val arrow: View = itemView.findViewById(R.id.arrow)

    /**
     * Fetched once per holder from the application's assembly and used only to format the deadline
     * date and time.
     */
    private val timeHandler =
        BaseApp.getApplication().assembly.getInstance(ElberexTimeHandler::class.java)

    private val dayAdapter = DayAdapter(addToCalendarListener, onLocationClickListener)

    /**
     * The platform's short animation duration, shared by the arrow rotation and the content fade.
     */
    private val shortAnimationDuration: Long =
        itemView.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()


    init {
        // Passes the holder itself rather than a model, so the listener works from the holder it
        // receives.
        submitBtn.setOnClickListener { submitListener(this) }

        arrow.setOnClickListener {
            // This tests visibility, and content stays visible until a hide fade ends, so a second
            // tap mid-fade calls showSection; that call replaces the animator listener with null,
            // so the pending gone never runs.
            if (content.isVisible) hideSection() else showSection()
        }
    }

    fun onBind(model: SessionUiModel) {
        val session = model.session
        val title = session.title.takeIf { it.isNotBlank() }
        if (title != null) {
            visible(this.title)
            this.title.text = title
        } else {
            gone(this.title)
        }
        this.title.text = session.title
        val dayCount = session.days.size
        dayCountText.text = itemView.context.quantityString(
            R.plurals.common_d_days_text, dayCount, dayCount
        )
        list.adapter = dayAdapter
        dayAdapter.submitItems(model.days)

        // The banner appears only when a deadline exists; 0 (no deadline) hides it.
        if (session.registrationEndDate > 0) {
            setRegistrationWarnText(session.registrationEndDate, session.isLimitReached)
            visible(registrationContainer)
        } else {
            gone(registrationContainer)
        }

        //This is the current event participation flow:
        //If day with has been already completed - no more submit button
        //If registration isn't over and there's no completed day - show submit button
        //Else - show nothing

        val registrationEndsNow =
            session.registrationEndDate > (System.currentTimeMillis() / 1000)
        val eventWasNotFinishedYet: Boolean = //0 - unlimited session. So, this's not completed
            registrationEndsNow || session.registrationEndDate == 0

        if (eventWasNotFinishedYet) {
            // Any single completed day removes the button, whatever the participation state.
            val completedDay = model.days.any { it.status == DayModel.Status.COMPLETED }
            if (completedDay) {
                gone(submitBtn)
            } else {
                visible(submitBtn)
                // A non-participant first gets the filled style and sign-up or participate text,
                // chosen by whether confirmation is needed; the button is then hidden again if the
                // status is Rejected or the limit is reached.
                if (!model.isParticipate) {
                    with(submitBtn) {
                        setStyle(ElberexButtonView.Style.Filled)
                        if (model.withConfirmation) {
                            text = itemView.context.getString(R.string.events_sign_up_button_text)
                        } else {
                            text =
                                itemView.context.getString(R.string.events_participate_button_text)
                        }
                    }
                    if (model.status is EventModel.Status.State.Rejected ||
                        session.isLimitReached
                    ) gone(submitBtn)
                } else {
                    // A participant sees an outlined button with the refuse text instead.
                    with(submitBtn) {
                        setStyle(ElberexButtonView.Style.Outline)
                        text = itemView.context.getString(R.string.events_refuse_text)
                    }
                }
            }
        } else {
            gone(submitBtn)
        }

        // Kotlin applies && before ||, so the content expands if: the session is unlimited, or the
        // status is neither Available nor RegistrationOver, or registration is open and not full,
        // or this is the first row and the status is not Available.
        val isUnlimited = model.session.registrationEndDate == 0
        val isNotAvailable = model.status !is EventModel.Status.State.Available
        val isNotRegistrationOver = model.status !is EventModel.Status.State.RegistrationOver
        val isRegistrationOpen = !model.session.isLimitReached &&
                model.session.registrationEndDate > (System.currentTimeMillis() / 1000)
        // The first row in the adapter is expanded even when registration is over, provided the
        // status is not Available.
        val isFirstItem = bindingAdapterPosition == 0

        // Cancelling with a null listener stops a pending hide fade from calling gone on this
        // re-bound holder; alpha is reset because a cancelled fade can leave it partway.
        content.animate().setListener(null).cancel()
        content.alpha = 1f

        if (isUnlimited || isNotAvailable && isNotRegistrationOver || isRegistrationOpen ||
            isFirstItem && isNotAvailable
        ) {
            visible(content)
        } else gone(content)

        // The arrow points at 180 degrees when expanded and 0 when collapsed, matching the targets
        // used by showSection and hideSection.
        if (content.isVisible) arrow.rotation = ROTATION_START_POINT
        else arrow.rotation = ROTATION_FINISH_POINT
    }

    /**
     * If the deadline is now or later and the limit is not reached, the banner shows the closing
     * date and time in the warning colour with the icon; otherwise it shows closed text in the
     * wrong colour with no icon.
     */
    private fun setRegistrationWarnText(endDate: Int, isLimitReached: Boolean) {
        val currentTimestampSeconds: Long = (System.currentTimeMillis() / 1000)

        val stringText: CharSequence =
            if (endDate >= currentTimestampSeconds && !isLimitReached) {
                val date = timeHandler.getRelativeDateWithDay(
                    itemView.context,
                    endDate.toLong()
                )
                val time = timeHandler.getFormattedTime(endDate.toLong())

                registrationWarn.setTextColor(
                    ContextCompat.getColor(
                        itemView.context, R.color.warning
                    )
                )
                visible(registrationIcon)

                itemView.context.getString(
                    R.string.events_registration_closes_text, date, time
                )
            } else {
                registrationWarn.setTextColor(
                    ContextCompat.getColor(itemView.context, R.color.wrong)
                )
                gone(registrationIcon)

                itemView.context.getText(R.string.events_registration_closed_error_text)
            }

        registrationWarn.text = stringText
    }

    /**
     * The content is set gone only in onAnimationEnd, after the fade to 0 finishes, so it stays in
     * the layout while fading.
     */
    private fun hideSection() {
        arrow.animate()
            .rotation(ROTATION_FINISH_POINT)
            .setDuration(shortAnimationDuration)
            .setListener(null)
        content.animate()
            .alpha(0f)
            .setDuration(shortAnimationDuration)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    gone(content)
                }
            })
    }

    private fun showSection() {
        arrow.animate()
            .rotation(ROTATION_START_POINT)
            .setDuration(shortAnimationDuration)
            .setListener(null)
        // The content must be visible before fading in, since a finished hide left its alpha at 0.
        visible(content)
        content.animate()
            .alpha(1f)
            .setDuration(shortAnimationDuration)
            .setListener(null)
    }

    companion object {
        private const val ROTATION_START_POINT = 180f
        private const val ROTATION_FINISH_POINT = 0f
    }
}
